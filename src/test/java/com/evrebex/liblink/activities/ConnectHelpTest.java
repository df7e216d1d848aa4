package com.evrebex.liblink.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.evrebex.liblink.R;
import com.evrebex.liblink.dialog.notice.PcInstallerDialog;
import com.evrebex.link.activities.RemoteControlActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ConnectHelpTest {

    @Test
    public void connectPromptOpensFromTheEmptyListAndTheInstallerDialogCopiesItsAddress() {
        RemoteControlActivity connect = Robolectric.buildActivity(RemoteControlActivity.class).setup().get();

        // No PC found: the prompt link opens the connection help page.
        connect.findViewById(R.id.link_server_nodevice_connectprompt).performClick();
        Intent prompt = null;
        for (Intent next = shadowOf(connect).getNextStartedActivity(); next != null;
             next = shadowOf(connect).getNextStartedActivity()) {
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
        connect.showHelpDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PcInstallerDialog);
        dialog.findViewById(R.id.link_connect_failed_one_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        ClipboardManager clipboard = (ClipboardManager) connect.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(connect.getString(R.string.pc_installer_address),
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
