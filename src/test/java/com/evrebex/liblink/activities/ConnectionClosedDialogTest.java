package com.evrebex.liblink.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.evrebex.liblink.R;
import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.link.CommandManager;
import com.evrebex.liblink.link.FakePc;
import com.evrebex.liblink.model.NamedBytes;
import com.evrebex.liblink.model.RemoteDevice;
import com.evrebex.liblink.util.CacheStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;

@RunWith(RobolectricTestRunner.class)
public class ConnectionClosedDialogTest {

    @Test
    public void pcMessageTakenOverShowsTheClosedDialogWhoseButtonReconnects() throws Exception {
        String pc = InetAddress.getLoopbackAddress().getHostAddress();
        RemoteControlBaseApplication.getApp().setUserInfo(new RemoteDevice("Desk", pc, "pc-1", "3.1.0", ""));
        CacheStore.putValue("TOUCH_PAD", true);
        // Any screen on the link (BaseLinkActivity) shows the dialog; the touch pad pulls no messages.
        TouchPadActivity screen = Robolectric.buildActivity(TouchPadActivity.class).setup().get();

        // TCP [1][json]: act 1 cmd 23 code 1, another phone took the PC over.
        CommandManager.getInstance().onItemAdded(new NamedBytes(pc, FakePc.udp("{\"act\":1,\"cmd\":23,\"code\":1}")));
        FakePc.runUntil(() -> screen.mClosedDialog != null);
        assertNotNull(screen.mClosedDialog);
        assertTrue(screen.mClosedDialog.isShowing());
        TextView message = (TextView) screen.mClosedDialog.findViewById(android.R.id.message);
        assertEquals(screen.getString(R.string.link_main_screen_connection_close_grab), message.getText().toString());

        // Its only button goes back to the connect screen.
        screen.mClosedDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(RemoteControlBaseApplication.getApp().getConnectIntent(screen).getComponent(), next.getComponent());
    }
}
