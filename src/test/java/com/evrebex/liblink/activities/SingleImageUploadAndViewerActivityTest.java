package com.evrebex.liblink.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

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

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class SingleImageUploadAndViewerActivityTest {

    @Test
    public void photoIsUploadedOverAct12AndThenOpenedInTheViewer() throws Exception {
        FakePc pc = new FakePc();
        FileTransferManager2.getInstance().switchProtocol("3.1.0");
        File image = photo();
        start(image);

        // act 12 cmd 1 announces the file.
        JSONObject request = pc.next(12, 1);
        assertNotNull(request);
        String id = request.getString("transmitID");
        assertEquals(image.length(), request.getLong("filesize"));
        // The PC takes the file and stores it (cmd 2 to 4): the viewer then opens it on the PC.
        assertArrayEquals(Files.readAllBytes(image.toPath()), FakePc.receiveUpload(id));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(pc.next(11, 0));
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
