package com.evrebex.liblink.activities;

import static com.evrebex.liblink.activities.SingleImageViewerActivityTest.photo;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.evrebex.liblink.R;
import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.link.FakePc;
import com.evrebex.liblink.manager.FileTransferManager2;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SingleImageUploadAndViewerActivityTest {
    private FakePc pc;
    private File image;
    private SingleImageUploadAndViewerActivity activity;
    private String id;

    // A camera photo opens the screen, which announces the file over act 12 cmd 1.
    @Before
    public void setUp() throws Exception {
        pc = new FakePc();
        FileTransferManager2.getInstance().switchProtocol("3.1.0");
        image = photo(64, 48);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleImageUploadAndViewerActivity.class);
        intent.putExtra("path", image.getPath());
        intent.putExtra("camera", true);
        activity = Robolectric.buildActivity(SingleImageUploadAndViewerActivity.class, intent).setup().get();
        JSONObject request = pc.next(12, 1);
        assertNotNull(request);
        assertEquals(image.length(), request.getLong("filesize"));
        id = request.getString("transmitID");
    }

    @After
    public void tearDown() throws Exception {
        pc.close();
    }

    @Test
    public void photoIsUploadedOverAct12AndThenOpenedInTheViewer() throws Exception {
        // The PC takes the file and stores it (cmd 2 to 4): the viewer then opens it on the PC.
        assertArrayEquals(Files.readAllBytes(image.toPath()), FakePc.receiveUpload(id));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(pc.next(11, 0));
    }

    @Test
    public void refusedUploadToastsAndLeavesTheViewer() throws Exception {
        FakePc.reply("{\"act\":12,\"cmd\":2,\"result\":0,\"failreason\":1,\"transmitID\":\"" + id + "\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.link_image_upload_failed), ((android.widget.TextView) ShadowToast
                .getLatestToast().getView().findViewById(R.id.message)).getText().toString());
        // With nothing else open, leaving brings Home back to the front.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RemoteControlBaseApplication.getApp().getActivityClass("HomeActivity").getName(),
                next.getComponent().getClassName());
    }
}
