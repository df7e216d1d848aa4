package com.evrebex.liblink.activities;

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
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class UploadFailureTest {

    @Test
    public void refusedUploadToastsAndLeavesTheViewer() throws Exception {
        FakePc pc = new FakePc();
        FileTransferManager2.getInstance().switchProtocol("3.1.0");
        SingleImageUploadAndViewerActivity activity = start(photo());
        JSONObject request = pc.next(12, 1);
        assertNotNull(request);
        FakePc.reply("{\"act\":12,\"cmd\":2,\"result\":0,\"failreason\":1,\"transmitID\":\""
                + request.getString("transmitID") + "\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.link_image_upload_failed), ((android.widget.TextView) ShadowToast
                .getLatestToast().getView().findViewById(R.id.message)).getText().toString());
        // With nothing else open, leaving brings Home back to the front.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RemoteControlBaseApplication.getApp().getActivityClass("HomeActivity").getName(),
                next.getComponent().getClassName());
    }

    private static File photo() throws Exception {
        File image = File.createTempFile("photo", ".jpg");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", image);
        return image;
    }

    private static SingleImageUploadAndViewerActivity start(File image) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleImageUploadAndViewerActivity.class);
        intent.putExtra("path", image.getPath());
        intent.putExtra("camera", true);
        return Robolectric.buildActivity(SingleImageUploadAndViewerActivity.class, intent).setup().get();
    }
}
