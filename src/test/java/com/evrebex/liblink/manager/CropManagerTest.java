package com.evrebex.liblink.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evrebex.liblink.DisplayHelper;
import com.evrebex.liblink.util.BitmapCache;
import com.evrebex.liblink.util.BitmapUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CropManagerTest {

    @Test
    public void rotatingAPhotoBeforeUploadSavesARotatedCopyForTheUpload() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DisplayHelper.initScreenMetrics(activity);
        // A landscape photo as the camera leaves it: saved and cached under its path.
        String path = File.createTempFile("photo", ".jpg").getPath();
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        BitmapUtils.saveBitmap(photo, path);
        BitmapCache.getInstance().put(path, photo);

        CropManager editor = CropManager.getInstance();
        editor.setInitialRotation(-90);
        editor.loadImage(path);
        Thread.sleep(500);
        editor.resetRotationDelta();
        // The rotate button, then upload.
        editor.rotateBy90();
        final BlockingQueue<String> saved = new LinkedBlockingQueue<String>();
        editor.saveRotatedImage(new CropManager.SaveCallback() {
            @Override
            public void onSaved(String imagePath) {
                saved.add(imagePath);
            }
        });
        String upload = saved.poll(10, TimeUnit.SECONDS);
        assertNotNull(upload);
        assertNotEquals(path, upload);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(upload, bounds);
        assertEquals(48, bounds.outWidth);
        assertEquals(64, bounds.outHeight);
    }
}
