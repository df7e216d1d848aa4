package com.evrebex.liblink.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.evrebex.link.activities.FileTransferActivity;
import com.evrebex.link.activities.NewCameraActivity;
import com.evrebex.liblink.util.CacheStore;
import com.evrebex.liblink.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CameraAlbumShortcutTest {

    private Intent albumIntent() {
        NewCameraActivity camera = Robolectric.buildActivity(NewCameraActivity.class).setup().get();
        camera.findViewById(R.id.link_camera_album).performClick();
        return shadowOf(camera).getNextStartedActivity();
    }

    @Test
    public void albumOpensLibraryOnPhotoTabInPhotoModeAndOnVideoTabInVideoMode() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // First launch: photo mode 2.
        Intent photo = albumIntent();
        assertEquals(FileTransferActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals("photo", photo.getStringExtra("album_mode"));
        FileLibraryActivity library = Robolectric.buildActivity(FileTransferActivity.class, photo).setup().get();
        assertEquals(0, library.pager.getCurrentItem());

        // Stored video mode 1 has no focus: the video tab.
        CacheStore.putValue("last_camera_mode", 1);
        Intent video = albumIntent();
        assertEquals("video", video.getStringExtra("album_mode"));
        library = Robolectric.buildActivity(FileTransferActivity.class, video).setup().get();
        assertEquals(1, library.pager.getCurrentItem());
    }
}
