/*
 * Runs the type-F network check screen. The check view is shown first, and network events from the
 * EventBus replace it with a result hint. A hotspot success offers a next button that resets and
 * re-shows the check view. A hotspot failure and either PC result offer a button that goes back. A
 * WiFi disconnect goes back at any time, and the fragment listens on the bus only while its view
 * exists.
 */
package com.evrebex.liblink.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrebex.liblink.R;
import com.evrebex.liblink.event.NetworkEvent;
import com.evrebex.liblink.view.network.CheckTypeFNetworkView;
import com.evrebex.liblink.view.network.ResultHintView;

import de.greenrobot.event.EventBus;

public class TypeFCheckFragment extends BaseSettingsFragment {

    /**
     * Package-visible so RetryClickListener can reset this view and show it again.
     */
    CheckTypeFNetworkView networkView;
    /**
     * Package-visible so RetryClickListener can hide the hint again.
     */
    ResultHintView hintView;
    /**
     * A single instance serves every back action offered on the hint view.
     */
    private View.OnClickListener backClickListener = new BackClickListener(this);

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.link_type_f, null);
        networkView = (CheckTypeFNetworkView) view.findViewById(R.id.ping_network_view);
        hintView = (ResultHintView) view.findViewById(R.id.result_hint_view);
        return view;
    }

    /**
     * 监听网络事件，显示检测结果或在WiFi断开时返回
     *
     * @param event 网络连接事件
     */
    public void onEventMainThread(NetworkEvent event) {
        // Any event not listed here falls through to default and is ignored; each result case
        // hides the check view and shows the hint.
        switch (event) {
            case WIFI_DISCONNECTED:
                getActivity().onBackPressed();
                break;
            case TYPE_F_CHECK_HOT_SPOT_SUCCESS:
                showHotSpotResult(true);
                break;
            case TYPE_F_CHECK_HOT_SPOT_FAIL:
                showHotSpotResult(false);
                break;
            case TYPE_F_CHECK_PC_SUCCESS:
                showPcResult(true);
                break;
            case TYPE_F_CHECK_PC_FAIL:
                showPcResult(false);
                break;
            default:
                break;
        }
    }

    /**
     * For example, TYPE_F_CHECK_HOT_SPOT_SUCCESS arrives here with true. The hint then gets the
     * success icon and a next button wired to RetryClickListener, which brings the check view back
     * instead of leaving the screen.
     */
    private void showHotSpotResult(boolean isSuccess) {
        networkView.setVisibility(View.GONE);
        hintView.setVisibility(View.VISIBLE);
        if (isSuccess) {
            hintView.showHint(R.drawable.ic_connect_network_success,
                    R.string.android_hot_spot_accessibility_true,
                    R.string.type_f_check_next,
                    new RetryClickListener(this));
        } else {
            hintView.showHint(R.drawable.ic_connect_network_error,
                    R.string.android_hot_spot_accessibility_false,
                    R.string.check_result_got_it,
                    backClickListener);
        }
    }

    /**
     * Unlike the hotspot result, both outcomes here use the same got-it button, which goes back;
     * only the icon and the message differ.
     */
    private void showPcResult(boolean isSuccess) {
        networkView.setVisibility(View.GONE);
        hintView.setVisibility(View.VISIBLE);

        int iconResId;
        int textResId;
        if (isSuccess) {
            iconResId = R.drawable.ic_connect_network_success;
            textResId = R.string.type_f_accessibility_true;
        } else {
            iconResId = R.drawable.ic_connect_network_error;
            textResId = R.string.type_f_accessibility_false;
        }
        hintView.showHint(iconResId,
                textResId,
                R.string.check_result_got_it,
                backClickListener);
    }

    /**
     * Ends the event delivery that began in onCreateView.
     */
    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
