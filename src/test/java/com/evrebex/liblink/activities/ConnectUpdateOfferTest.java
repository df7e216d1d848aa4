package com.evrebex.liblink.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.evrebex.liblink.R;
import com.evrebex.liblink.input.UpdateChecker;
import com.evrebex.liblink.model.ServerInfo;
import com.evrebex.liblink.services.UpdateApplicationService;
import com.evrebex.link.activities.RemoteControlActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ConnectUpdateOfferTest {

    @Test
    public void offerInstallsAndIgnoreThisVersionIsKept() {
        RemoteControlActivity activity = Robolectric.buildActivity(RemoteControlActivity.class).setup().get();
        ServerInfo info = new ServerInfo(99, "3.2(beta)", "http://updates.example/app/link.apk", "0");
        ServerStateListener offer = new ServerStateListener(activity);

        // The offer's title shows the version without its "(beta)" tag; install starts the download.
        offer.onUpdateAvailable(info);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.link_main_version_update_dialog_title) + "3.2",
                shadowOf(dialog).getTitle().toString());
        shadowOf(activity).clearStartedServices();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(activity).getNextStartedService();
        assertEquals(UpdateApplicationService.class.getName(), download.getComponent().getClassName());
        assertEquals(info.url, download.getStringExtra("key_appname"));

        // "Don't remind me" keeps this version ignored: the same offer no longer opens a dialog.
        activity.updateDialogShown = false;
        offer.onUpdateAvailable(info);
        AlertDialog second = (AlertDialog) ShadowDialog.getLatestDialog();
        second.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(99, UpdateChecker.getInstance(activity).getIgnoredVersion());
        activity.updateDialogShown = false;
        offer.onUpdateAvailable(info);
        assertSame(second, ShadowDialog.getLatestDialog());
    }
}
