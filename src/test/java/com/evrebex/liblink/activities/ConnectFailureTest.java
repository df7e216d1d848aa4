package com.evrebex.liblink.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.evrebex.liblink.R;
import com.evrebex.liblink.dialog.notice.ConnectFailedDialog;
import com.evrebex.liblink.model.RemoteDevice;
import com.evrebex.link.activities.RemoteControlActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ConnectFailureTest {

    @Test
    public void aTappedPcThatNeverAnswersTheLoginShowsTheConnectFailedDialog() {
        RemoteControlActivity activity = Robolectric.buildActivity(RemoteControlActivity.class).setup().get();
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
}
