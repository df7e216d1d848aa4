package com.evrebex.liblink.input;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evrebex.liblink.R;
import com.evrebex.liblink.link.FakePc;
import com.evrebex.liblink.services.UpdateApplicationService;
import com.evrebex.liblink.util.PathConfig;
import com.evrebex.link.activities.PreferenceSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The settings' update item checks the version file the HTTP stand-in serves for updates.example;
 * the offer's install button downloads the package and opens the installer.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {
    private static final String VERSION_FILE = "target/stand-in/data/updates.example/app/version.html";

    @Test
    public void newerVersionIsOfferedAndDownloaded() throws Exception {
        byte[] served = Files.readAllBytes(Paths.get(VERSION_FILE));
        try {
            offerAndDownload();
        } finally {
            Files.write(Paths.get(VERSION_FILE), served);
        }
    }

    private void offerAndDownload() throws Exception {
        PreferenceSettingsActivity settings = Robolectric.buildActivity(PreferenceSettingsActivity.class).setup().get();
        // The app is versionCode 1: the same version is not offered.
        String url = "http://updates.example/app/link.apk";
        check(settings, "{\"versionCode\":\"1\",\"versionName\":\"1.0\",\"url\":\"" + url + "\",\"md5\":\"0\"}");
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message);
        assertEquals(settings.getString(R.string.link_main_version_update_check_none), toast.getText().toString());

        AlertDialog offer = (AlertDialog) check(settings,
                "{\"versionCode\":\"2\",\"versionName\":\"1.1(beta)\",\"url\":\"" + url + "\",\"md5\":\"0\"}");
        assertEquals(settings.getString(R.string.link_main_version_update_dialog_title) + "1.1",
                shadowOf(offer).getTitle().toString());

        // Install starts the download service with the package's address; it opens the installer.
        shadowOf(settings.getApplication()).clearStartedServices();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(settings).getNextStartedService();
        assertEquals(url, start.getStringExtra("key_appname"));
        Robolectric.buildService(UpdateApplicationService.class, start).create().startCommand(0, 1);
        Intent[] started = new Intent[1];
        FakePc.runUntil(() -> (started[0] = shadowOf(settings.getApplication()).getNextStartedActivity()) != null);
        Intent install = started[0];
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/http-server/data/updates.example/app/link.apk")),
                Files.readAllBytes(new File(PathConfig.DOWNLOAD_DIR, "link.apk").toPath()));
    }

    /** Serves this version file and taps the settings' update item; returns the last dialog once the check ended. */
    private static Dialog check(PreferenceSettingsActivity settings, String versionFile) throws Exception {
        Files.write(Paths.get(VERSION_FILE), versionFile.getBytes(StandardCharsets.UTF_8));
        ShadowToast.reset();
        // The list is the only child of the page pane (portrait); item 2 is "update".
        ListView list = (ListView) ((ViewGroup) settings.findViewById(R.id.link_settings_fragment)).getChildAt(0);
        list.performItemClick(null, 2, 0);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertNotNull(progress);
        FakePc.runUntil(() -> !progress.isShowing());
        return ShadowDialog.getLatestDialog();
    }
}
