package com.evrebex.liblink.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.dialog.RotatableDialog;
import com.evrebex.link.activities.FileTransferActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScanDialogTest {

    @Test
    public void mountShowsScanDialogAndScanFinishedBroadcastClosesIt() {
        FileTransferActivity activity = Robolectric.buildActivity(FileTransferActivity.class).setup().get();
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard")));
        shadowOf(Looper.getMainLooper()).idle();
        RotatableDialog dialog = ((FileLibraryActivity) activity).scanDialog;
        assertTrue(dialog.isShowing());

        // The media scan listener announces the end of the scan through the application.
        RemoteControlBaseApplication.getApp().sendScanningFinishCast();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(((FileLibraryActivity) activity).scanDialog);
    }
}
