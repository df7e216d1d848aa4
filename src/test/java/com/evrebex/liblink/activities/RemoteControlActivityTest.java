package com.evrebex.liblink.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.evrebex.liblink.R;
import com.evrebex.liblink.dialog.notice.ConnectFailedDialog;
import com.evrebex.liblink.dialog.notice.PcInstallerDialog;
import com.evrebex.liblink.input.UpdateChecker;
import com.evrebex.liblink.link.FakePc;
import com.evrebex.liblink.model.RemoteDevice;
import com.evrebex.liblink.model.ServerInfo;
import com.evrebex.liblink.services.UpdateApplicationService;
import com.evrebex.link.activities.RemoteControlActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiManager;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The connect screen: a PC that never answers, joining the Wi-Fi a scanned code names, the update
 * offer, and the connection help.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlActivityTest {
    private RemoteControlActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(RemoteControlActivity.class).setup().get();
    }

    @Test
    public void aTappedPcThatNeverAnswersTheLoginShowsTheConnectFailedDialog() {
        // The "PC" is this phone's own receiver, which never answers cmd 1.
        RemoteDevice pc = new RemoteDevice("Desk", InetAddress.getLoopbackAddress().getHostAddress(), "pc-1", "3.1.0", "");
        new ServerDeviceEventListener(activity).onDeviceAdded(pc);

        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ConnectFailedDialog);
        assertTrue(dialog.isShowing());
        TextView title = (TextView) dialog.findViewById(R.id.link_connect_failed_title_textview);
        assertEquals(activity.getString(R.string.link_main_server_connect_accesspoint_fail_title), title.getText().toString());
    }

    /** The device's Wi-Fi: Robolectric's, keeping each configuration the app connects with. */
    @Implements(WifiManager.class)
    public static class KeptConfigWifiManager extends ShadowWifiManager {
        static final List<WifiConfiguration> connected = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        protected void connect(WifiConfiguration config, WifiManager.ActionListener listener) {
            connected.add(config);
            super.connect(config, listener);
        }
    }

    @Test
    @Config(shadows = KeptConfigWifiManager.class)
    public void aScannedPcOutOfReachJoinsItsWifiWithTheKeyForItsSecurity() throws Exception {
        KeptConfigWifiManager.connected.clear();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.findViewById(R.id.ilnk_server_nodevice_scanview).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        // No PC answers at the code's address; the phone is on another network than the PC's own.
        String qr = "{\"serial\":\"PC-BarPC\",\"ips\":[\"" + InetAddress.getLoopbackAddress().getHostAddress()
                + "\"],\"ssid\":\"BarHotspot\",\"password\":\"hotspot-key-77\",\"security\":\"1\"}";
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", qr));

        FakePc.runUntil(() -> !KeptConfigWifiManager.connected.isEmpty() && !((RemoteControlActivity2) activity).connectWaitDialog.isShowing());
        WifiConfiguration config = KeptConfigWifiManager.connected.get(0);
        assertEquals("BarHotspot", config.SSID);
        assertTrue(config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
        assertEquals("\"hotspot-key-77\"", config.preSharedKey);
    }

    @Test
    public void offerInstallsAndIgnoreThisVersionIsKept() {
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

    @Test
    public void connectPromptOpensFromTheEmptyListAndTheInstallerDialogCopiesItsAddress() {
        // No PC found: the prompt link opens the connection help page.
        activity.findViewById(R.id.link_server_nodevice_connectprompt).performClick();
        Intent prompt = null;
        for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null;
             next = shadowOf(activity).getNextStartedActivity()) {
            if (ConnectPromptActivity.class.getName().equals(next.getComponent().getClassName())) {
                prompt = next;
            }
        }
        assertNotNull(prompt);
        ConnectPromptActivity page = Robolectric.buildActivity(ConnectPromptActivity.class, prompt).setup().get();
        WebView web = (WebView) page.findViewById(R.id.link_load_notification_webview);
        assertEquals(page.getString(R.string.link_connect_prompt_url), shadowOf(web).getLastLoadedUrl());
        // A failed load falls back to the bundled page.
        page.onDone();
        assertNotNull(page.findViewById(R.id.link_connect_promote_title_view));

        // The installer dialog copies the receiver's download address and closes.
        activity.showHelpDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PcInstallerDialog);
        dialog.findViewById(R.id.link_connect_failed_one_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(activity.getString(R.string.pc_installer_address),
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
