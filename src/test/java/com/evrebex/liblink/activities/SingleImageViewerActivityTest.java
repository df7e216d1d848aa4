package com.evrebex.liblink.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.os.Looper;

import com.evrebex.liblink.link.FakePc;
import com.evrebex.liblink.manager.FileTransferManager2;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SingleImageViewerActivityTest {

    @Test
    public void openingSendsAct11OpenAndThePcAnswerCmd20SendsTheImagePosition() throws Exception {
        FakePc pc = new FakePc();
        // As after logging in to a current PC.
        FileTransferManager2.getInstance().switchProtocol("3.1.0");
        File image = File.createTempFile("photo", ".jpg");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", image);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleImageViewerActivity.class);
        intent.putExtra("path", image.getPath());
        Robolectric.buildActivity(SingleImageViewerActivity.class, intent).setup();
        assertNotNull(pc.next(11, 0));

        // The PC opened the viewer (act 11 cmd 20): the phone names the image and its page.
        FakePc.reply("{\"act\":11,\"cmd\":20,\"opentype\":1,\"result\":true}");
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject position = pc.next(11, 1);
        assertNotNull(position);
        assertEquals(FileTransferManager2.getInstance().toRemotePath(image.getPath()), position.getString("filename"));
        assertEquals(1, position.getInt("position"));
    }
}
