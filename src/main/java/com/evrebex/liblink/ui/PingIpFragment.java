/*
 * Shows a ping screen inflated from its layout and leaves it when WiFi drops. It listens on the
 * EventBus only between onCreateView and onDestroyView, and it ignores every other network event.
 */
package com.evrebex.liblink.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrebex.liblink.R;
import com.evrebex.liblink.event.NetworkEvent;

import de.greenrobot.event.EventBus;

public class PingIpFragment extends BaseSettingsFragment {

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Registration here is paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this);
        return inflater.inflate(R.layout.link_ping_ip, null);
    }

    /**
     *  监听网络事件，WiFi断开时返回
     * @param event  网络连接事件
     */
    public void onEventMainThread(NetworkEvent event) {
        if (event == NetworkEvent.WIFI_DISCONNECTED) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onDestroyView() {
        // Ends the event delivery that began in onCreateView.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

}
