package com.evrebex.link.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evrebex.liblink.util.CacheStore;
import com.evrebex.liblink.util.ChannelUtil;
import com.evrebex.link.R;
import com.evrebex.link.activities.PreferenceSettingsActivity;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/**
 * An upgrade handed to the Bugly Beta stand-in: dialog, ignore-this-version, download and install.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeDialogTest {

    @Test
    public void offeredUpgradeCanBeIgnoredOrDownloadedAndInstalled() throws Exception {
        // A store build: the settings' update item asks the upgrade SDK.
        ChannelUtil.channel = "market";
        File apk = File.createTempFile("upgrade", ".apk");
        Files.write(apk.toPath(), "stand-in apk".getBytes("UTF-8"));
        UpgradeInfo info = new UpgradeInfo();
        info.versionCode = 2;
        info.title = "Version 1.1";
        info.newFeature = "Faster touch pad";
        Beta.setUpgrade(info, apk);
        PreferenceSettingsActivity settings = Robolectric.buildActivity(PreferenceSettingsActivity.class).setup().get();

        // The app's start check (Beta.checkUpgrade(), answered once the screen is up) offers it
        // with "ignore this version".
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ShadowAlertDialog shown = shadowOf(dialog);
        assertEquals("Version 1.1", shown.getTitle().toString());
        assertEquals("Faster touch pad", shown.getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, CacheStore.getInt("ingore_version", -1));
        ShadowDialog.reset();
        Beta.checkUpgrade();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());

        // The settings' update item still offers it; "upgrade" downloads and opens the installer.
        ListView list = (ListView) ((ViewGroup) settings.findViewById(R.id.link_settings_fragment)).getChildAt(0);
        list.performItemClick(null, 2, 0);
        shadowOf(Looper.getMainLooper()).idle();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Version 1.1", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (install != null && !Intent.ACTION_VIEW.equals(install.getAction())) {
            install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals("com.evrebex.link.fileProvider", install.getData().getAuthority());
        assertArrayEquals(Files.readAllBytes(apk.toPath()),
                Files.readAllBytes(Beta.getStrategyTask().getSaveFile().toPath()));
        ChannelUtil.channel = "common";
    }
}
