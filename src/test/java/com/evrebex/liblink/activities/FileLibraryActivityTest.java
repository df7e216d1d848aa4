package com.evrebex.liblink.activities;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.evrebex.liblink.R;
import com.evrebex.liblink.model.FileItem;
import com.evrebex.liblink.util.LinkFileManager;
import com.evrebex.liblink.view.file.TitleIndicator;
import com.evrebex.link.activities.FileTransferActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FileLibraryActivityTest {

    @Test
    public void sixTabsAreShownAndTheStorageBrowserListsFoldersThenLatinThenPinyinOrder() throws Exception {
        FileTransferActivity activity = Robolectric.buildActivity(FileTransferActivity.class).setup().get();
        TitleIndicator indicator = (TitleIndicator) activity.findViewById(R.id.link_file_titleIndicator);
        String[] titles = activity.getResources().getStringArray(R.array.file_library);
        assertEquals(6, indicator.getChildCount());
        for (int i = 0; i < 6; i++) {
            assertEquals(titles[i], ((TextView) indicator.getChildAt(i)).getText().toString());
        }
        // A tap on the last title shows the storage browser.
        indicator.getChildAt(5).performClick();
        assertEquals(5, ((FileLibraryActivity) activity).pager.getCurrentItem());

        File dir = Files.createTempDirectory("storage").toFile();
        // \u4e2d\u56fd (zhong guo) and \u5317\u4eac (bei jing): sorted by their pinyin.
        String[] names = {"\u4e2d\u56fd.doc", "zebra.txt", "\u5317\u4eac.doc", "Apple.doc", ".hidden"};
        for (String name : names) {
            new File(dir, name).createNewFile();
        }
        new File(dir, "docs").mkdir();
        ArrayList<FileItem> listed = LinkFileManager.getInstance().search(dir.getPath());
        String[] expected = {"docs", "Apple.doc", "zebra.txt", "\u5317\u4eac.doc", "\u4e2d\u56fd.doc"};
        assertEquals(expected.length, listed.size());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], listed.get(i).getName());
        }
    }
}
