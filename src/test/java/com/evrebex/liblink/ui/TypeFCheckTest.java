package com.evrebex.liblink.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evrebex.liblink.R;
import com.evrebex.liblink.event.NetworkEvent;
import com.evrebex.link.activities.PreferenceSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.time.Duration;

import de.greenrobot.event.EventBus;

/**
 * The "type F" check pings the hot spot (the Wi-Fi gateway), then a typed PC address, with the
 * system ping; here both are this machine's loopback address.
 */
@RunWith(RobolectricTestRunner.class)
public class TypeFCheckTest {

    /** The main looper's clock follows real time here: the ping timeout (1.5 s) runs on it. */
    private static void waitForHint(View hint) throws Exception {
        for (int i = 0; i < 150 && hint.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void hotSpotThenPcAreReachable() throws Exception {
        byte[] ip = InetAddress.getLoopbackAddress().getAddress();
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = (ip[0] & 0xff) | (ip[1] & 0xff) << 8 | (ip[2] & 0xff) << 16 | (ip[3] & 0xff) << 24;
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setDhcpInfo(dhcp);

        PreferenceSettingsActivity activity = Robolectric.buildActivity(PreferenceSettingsActivity.class).setup().get();
        EventBus.getDefault().post(NetworkEvent.SHOW_TYPE_F_TOOL);
        shadowOf(Looper.getMainLooper()).idle();
        TypeFCheckFragment check = (TypeFCheckFragment) activity.mainFragment;
        View hint = check.hintView;

        check.networkView.findViewById(R.id.type_f_check_button).performClick();
        waitForHint(hint);
        TextView hintText = (TextView) hint.findViewById(R.id.hint_text_view);
        assertEquals(activity.getString(R.string.android_hot_spot_accessibility_true), hintText.getText().toString());

        // "Next" asks for the PC's address.
        hint.findViewById(R.id.action_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        EditText address = (EditText) check.networkView.findViewById(R.id.type_f_ip_input_view);
        assertEquals(View.VISIBLE, address.getVisibility());
        address.setText(InetAddress.getLoopbackAddress().getHostAddress());
        check.networkView.findViewById(R.id.type_f_check_button).performClick();
        waitForHint(hint);
        assertEquals(activity.getString(R.string.type_f_accessibility_true), hintText.getText().toString());
        assertTrue(check.networkView.getVisibility() != View.VISIBLE);
    }
}
