package com.evrebex.liblink.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.evrebex.liblink.R;
import com.evrebex.liblink.event.SelectionManager;
import com.evrebex.liblink.model.FileItem;
import com.evrebex.liblink.util.ActivityUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
// A plain Application: these tests need none of the app's start-up.
@Config(application = android.app.Application.class)
public class ImageSelectionLimitTest {

    @Test
    public void pickingMoreImagesThanTheUploadLimitLeavesTheSharedSelectionAtTheLimit() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        }
        int limit = ActivityUtils.getMaxUploadCount();
        ArrayList<FileItem> items = new ArrayList<FileItem>();
        for (int i = 0; i <= limit; i++) {
            FileItem item = new FileItem();
            item.setPath(File.createTempFile("photo" + i, ".jpg").getPath());
            items.add(item);
        }
        ImageGridAdapter adapter = new ImageGridAdapter(app, items);
        FrameLayout parent = new FrameLayout(app);
        View last = null;
        for (int i = 0; i <= limit; i++) {
            last = adapter.getView(i, null, parent);
            last.findViewById(R.id.link_filetransfer_grid_checkboxLayout).performClick();
        }

        ArrayList<String> selected = SelectionManager.getInstance().getSelectedPaths();
        assertEquals(limit, selected.size());
        assertTrue(selected.contains(items.get(limit - 1).getPath()));
        assertFalse(selected.contains(items.get(limit).getPath()));
        assertFalse(((CheckBox) last.findViewById(R.id.link_filetransfer_grid_checkbox)).isChecked());
    }
}
