package com.evrebex.link.camera;

import static org.junit.Assert.assertEquals;

import android.graphics.BitmapFactory;

import com.evrebex.link.activities.NewCameraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** The photo job on a camera whose picture sizes are all under 1080 high. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JpegCameraShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmallPictureCameraTest {
    @Test
    public void theShutterTakesAPhotoAtTheCamerasOwnSize() throws Exception {
        JpegCameraShadow.pictureSizes = "1280x960,640x480";
        NewCameraActivity camera = PhotoModesTest.open();
        File photo = PhotoModesTest.shoot(camera);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo.getPath(), bounds);
        assertEquals(960, bounds.outHeight);
    }
}
