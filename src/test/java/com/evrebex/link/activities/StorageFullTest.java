package com.evrebex.link.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;

import com.evrebex.liblink.util.PathConfig;
import com.evrebex.link.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StorageFullTest {

    @Test
    public void shutterOnFullStorageOffersToDeleteTheOlderHalfOfVideosAndPhotos() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // 2048 KB free: at the limit.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 512, 512);
        File[] files = {new File(PathConfig.VIDEO_DIR, "old.mp4"), new File(PathConfig.CAMERA_DIR, "older.jpg"),
                new File(PathConfig.CAMERA_DIR, "new.jpg"), new File(PathConfig.VIDEO_DIR, "newer.mp4")};
        for (int i = 0; i < files.length; i++) {
            files[i].getParentFile().mkdirs();
            files[i].createNewFile();
            files[i].setLastModified(1000000000000L + i * 60000L);
        }
        NewCameraActivity camera = Robolectric.buildActivity(NewCameraActivity.class).setup().get();
        camera.findViewById(R.id.link_camera_take_picture_button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(camera.getString(R.string.link_camera_space_message), Shadows.shadowOf(dialog).getMessage().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertFalse(files[0].exists());
        assertFalse(files[1].exists());
        assertTrue(files[2].exists());
        assertTrue(files[3].exists());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void clearingWithNoVideoFolderDeletesTheOlderPhoto() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 512, 512);
        // A phone that never recorded a video has no video folder.
        File videos = new File(PathConfig.VIDEO_DIR);
        if (videos.listFiles() != null) {
            for (File video : videos.listFiles()) {
                video.delete();
            }
        }
        videos.delete();
        File older = new File(PathConfig.CAMERA_DIR, "older.jpg");
        File newer = new File(PathConfig.CAMERA_DIR, "new.jpg");
        older.getParentFile().mkdirs();
        older.createNewFile();
        newer.createNewFile();
        older.setLastModified(1000000000000L);
        NewCameraActivity camera = Robolectric.buildActivity(NewCameraActivity.class).setup().get();
        camera.findViewById(R.id.link_camera_take_picture_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertFalse(older.exists());
        assertTrue(newer.exists());
    }
}
