package com.evrebex.liblink.activities;

import static com.evrebex.liblink.activities.SingleImageViewerActivityTest.photo;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.evrebex.liblink.link.FakePc;
import com.evrebex.liblink.manager.FileTransferManager2;
import com.evrebex.liblink.model.ImageItem;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MultiImageViewerActivityTest {

    @Test
    public void theViewerUploadsEachPictureOverAct12AndThenOpensThemAsOneLayoutOnThePc() throws Exception {
        FakePc pc = new FakePc();
        FileTransferManager2.getInstance().switchProtocol("3.1.0");
        File portrait = photo(48, 64);
        File landscape = photo(64, 48);
        // The intent CompressImagesTask sends.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MultiImageViewerActivity.class);
        intent.putStringArrayListExtra("file_path_list",
                new ArrayList<String>(Arrays.asList(portrait.getPath(), landscape.getPath())));
        MultiImageViewerActivity viewer = Robolectric.buildActivity(MultiImageViewerActivity.class, intent)
                .setup().get();

        // Landscape pictures lead the layout; each picture goes up over act 12.
        File[] order = {landscape, portrait};
        for (File image : order) {
            JSONObject request = pc.next(12, 1);
            assertNotNull(request);
            assertArrayEquals(Files.readAllBytes(image.toPath()), FakePc.receiveUpload(request.getString("transmitID")));
        }
        shadowOf(Looper.getMainLooper()).idle();
        // With both on the PC, the layout "10" (one landscape, one portrait) is opened there.
        JSONObject open = pc.next(11, 0);
        assertNotNull(open);
        assertEquals("10", open.getString("template"));
        FakePc.reply("{\"act\":11,\"cmd\":20,\"opentype\":0,\"result\":true}");
        shadowOf(Looper.getMainLooper()).idle();
        for (int position = 1; position <= 2; position++) {
            JSONObject place = pc.next(11, 1);
            assertNotNull(place);
            assertEquals(position, place.getInt("position"));
            assertEquals(FileTransferManager2.getInstance().toRemotePath(order[position - 1].getPath()),
                    place.getString("filename"));
        }
        // And the phone shows both pictures in its layout.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        List<ImageItem> shown = viewer.imageViewLayout.getMultiImageInfos();
        assertEquals(Uri.fromFile(landscape).toString(), shown.get(0).getUri());
        assertNotNull(shown.get(0).getBitmap());
        assertNotNull(shown.get(1).getBitmap());
    }
}
