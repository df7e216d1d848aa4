package com.evrebex.liblink.manager;

import static com.evrebex.link.camera.PhotoModesTest.CAMERA_COLOUR;
import static com.evrebex.link.camera.PhotoModesTest.click;
import static com.evrebex.link.camera.PhotoModesTest.idle;
import static com.evrebex.link.camera.PhotoModesTest.near;
import static com.evrebex.link.camera.PhotoModesTest.open;
import static com.evrebex.link.camera.PhotoModesTest.shoot;
import static com.evrebex.link.camera.PhotoModesTest.shown;
import static com.evrebex.link.camera.PhotoModesTest.tap;
import static com.evrebex.link.camera.PhotoModesTest.upload;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Looper;
import android.view.View;

import com.evrebex.liblink.view.camera.CropImageView;
import com.evrebex.link.R;
import com.evrebex.link.activities.NewCameraActivity;
import com.evrebex.link.camera.JpegCameraShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** Document and colour modes: the camera screen shows the enhanced photo and cuts it to the corners dragged on it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JpegCameraShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropManagerTest {

    @Test
    public void documentAndColourModesShowTheEnhancedPhotoAndUploadItCutToTheDraggedCorners() throws Exception {
        NewCameraActivity camera = open();
        for (int label : new int[]{R.id.link_camera_photo_mode_doc, R.id.link_camera_photo_mode_color_picture}) {
            tap(camera.findViewById(label), 0, 0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            shoot(camera);
            int enhanced = shown(camera);
            assertFalse(near(CAMERA_COLOUR, enhanced));

            // Cut: the frame starts on the paper found (the whole photo); its two top corners are dragged halfway down.
            click(camera, R.id.link_camera_edit_button);
            click(camera, R.id.link_camera_cut_button);
            View photo = camera.findViewById(R.id.link_camera_edit_display_view);
            Point[] corners = ((CropImageView) photo).getPoints();
            int middle = (corners[0].y + corners[3].y) / 2;
            tap(photo, corners[0].x, corners[0].y, corners[0].x, middle);
            tap(photo, corners[1].x, corners[1].y, corners[1].x, middle);
            click(camera, R.id.link_camera_multi_used_button);
            for (int i = 0; i < 40 && camera.progressDialog != null; i++) {
                idle();
            }
            click(camera, R.id.link_camera_multi_used_button);
            byte[] upload = upload(camera);
            Bitmap received = BitmapFactory.decodeByteArray(upload, 0, upload.length);
            assertTrue(received.getWidth() * received.getHeight() < 1920 * 1080 * 3 / 4);
            assertTrue(near(enhanced, received.getPixel(received.getWidth() / 2, received.getHeight() / 2)));
            click(camera, R.id.link_camera_rephotograph_button);
        }
    }
}
