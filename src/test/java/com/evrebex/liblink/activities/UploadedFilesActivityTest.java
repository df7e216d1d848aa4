package com.evrebex.liblink.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.evrebex.liblink.R;
import com.evrebex.liblink.link.FakePc;
import com.evrebex.liblink.manager.FileTransferManager2;
import com.evrebex.liblink.manager.RecentMediaManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UploadedFilesActivityTest {

    @Test
    public void aVideoFromTheHistoryIsReopenedOnThePcWithAct5Cmd7() throws Exception {
        FakePc pc = new FakePc();
        FileTransferManager2.getInstance().switchProtocol("3.1.0");
        File video = File.createTempFile("clip", ".mp4");
        FileOutputStream out = new FileOutputStream(video);
        out.write(new byte[100]);
        out.close();
        // Uploaded earlier in this session.
        RecentMediaManager.getInstance().addRecent(video.getPath());

        UploadedFilesActivity history = Robolectric.buildActivity(UploadedFilesActivity.class).setup().get();
        ListView list = (ListView) history.findViewById(R.id.link_uploaded_files_list_view);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        Intent preview = shadowOf(history).getNextStartedActivity();
        assertEquals(HistoryPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(video.getPath(), preview.getStringExtra("path"));

        // The preview's action button asks the PC to open its copy.
        HistoryPreviewActivity shown = Robolectric.buildActivity(HistoryPreviewActivity.class, preview).setup().get();
        shown.findViewById(R.id.link_image_history_action_button).performClick();
        JSONObject open = pc.next(5, 7);
        assertNotNull(open);
        assertEquals(1, open.getInt("operationtype"));
        assertEquals(FileTransferManager2.getInstance().toRemotePath(video.getPath()), open.getString("filename"));
    }
}
