/*
 * Shows a summary of the last network check. The signal level and delay grade read from AppConfig
 * are mapped to good, normal or bad labels, and these go to CheckResultView together with the SSID
 * of the current WiFi. The fragment registers on the EventBus when its view is built and
 * unregisters when the view is destroyed, so it reacts to network events only while its view
 * exists. A WiFi disconnect sends the user back.
 */
package com.evrebex.liblink.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrebex.liblink.R;
import com.evrebex.liblink.config.AppConfig;
import com.evrebex.liblink.event.NetworkEvent;
import com.evrebex.liblink.manager.WifiConnector;
import com.evrebex.liblink.view.network.CheckResultView;

import de.greenrobot.event.EventBus;

public class CheckResultFragment extends BaseSettingsFragment {

    /**
     * Result widget taken from the inflated layout; it is assigned in onCreateView before
     * updateResult runs, and updateResult relies on it being set.
     */
    private CheckResultView resultView;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Paired with the unregister in onDestroyView; keep the two together so the bus does not
        // keep delivering to a fragment without a view.
        EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.link_check_network_result_layout, null);
        resultView = (CheckResultView) view.findViewById(R.id.check_result_view);
        // The view is filled once from the stored config when it is created; nothing here
        // refreshes it afterwards.
        updateResult();
        return view;
    }

    /**
     * 更新检测结果
     */
    private void updateResult() {
        // Overall verdict: true only when the signal band is good and the delay grade is exactly
        // 2; a lower band in either check forces it to false.
        boolean status = false;
        String signal;
        String delay;
        // For example, a level of 3 yields the normal label and leaves status false, whatever the
        // delay grade turns out to be.
        int signalLevel = AppConfig.getInstance().getSignalLevel();
        // The signal level is graded into bands: 4 or more is good, 2 or 3 is normal, below 2 is
        // bad.
        if (signalLevel >= 4) {
            signal = getActivity().getString(R.string.check_result_good);
            status = true;
        } else if (signalLevel >= 2) {
            signal = getActivity().getString(R.string.check_result_normal);
            status = false;
        } else {
            signal = getActivity().getString(R.string.check_result_bad);
            status = false;
        }

        // The delay grade is matched exactly: 2 is good, 1 is normal, and any other value,
        // including 0 or a negative, falls to bad. For example, signal level 5 with grade 2 gives
        // good/good and status true, while grade 1 gives good/normal and status false.
        int delayGrade = AppConfig.getInstance().getDelayGrade();
        if (delayGrade == 2) {
            delay = getActivity().getString(R.string.check_result_good);
            // status && true keeps the result of the signal check, so a good delay can never lift
            // a weak signal to a passing result.
            status = status && true;
        } else if (delayGrade == 1) {
            delay = getActivity().getString(R.string.check_result_normal);
            status = false;
        } else {
            delay = getActivity().getString(R.string.check_result_bad);
            status = false;
        }

        // A new WifiConnector is built on each update to read the SSID of the network the device
        // is currently on.
        String ssid = new WifiConnector(getActivity()).getCurrentSsid();
        resultView.showResult(ssid, signal, delay, status);
    }

    /**
     * 监听网络事件，WiFi断开时返回
     *
     * @param event 网络连接事件
     */
    public void onEventMainThread(NetworkEvent event) {
        if (event == NetworkEvent.WIFI_DISCONNECTED) {
            getActivity().onBackPressed();
        }
    }

    /**
     * Ends the event delivery that began in onCreateView before the superclass tears the view
     * down.
     */
    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
