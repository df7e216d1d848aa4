package com.evrebex.liblink.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;

import com.evrebex.liblink.R;
import com.evrebex.link.activities.PreferenceSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class CheckNetworkFragmentTest {

    @Test
    public void wifiStateBroadcastsSwitchBetweenTheCheckAndTheNotConnectedHint() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PreferenceSettingsActivity activity = Robolectric.buildActivity(PreferenceSettingsActivity.class).setup().get();
        activity.onItemClick(null, null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.mainFragment instanceof CheckNetworkFragment);
        View page = activity.mainFragment.getView();
        View hint = page.findViewById(R.id.result_hint_view);
        View check = page.findViewById(R.id.check_network_view);
        // Not on Wi-Fi at start.
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(View.GONE, check.getVisibility());

        activity.sendBroadcast(wifiState(NetworkInfo.DetailedState.CONNECTED, NetworkInfo.State.CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, check.getVisibility());
        assertEquals(View.GONE, hint.getVisibility());

        activity.sendBroadcast(wifiState(NetworkInfo.DetailedState.DISCONNECTED, NetworkInfo.State.DISCONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(View.GONE, check.getVisibility());
    }

    private static Intent wifiState(NetworkInfo.DetailedState detailed, NetworkInfo.State state) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, true, state);
        return new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info);
    }
}
