/*
 * Builds the settings menu and routes each tap by the item's drawable id. Which items appear
 * depends on the channel: general only on preset channels, update only on non-restricted ones, and
 * feedback only when the channel is neither. The network item checks two Wi-Fi permissions on
 * Android 6.0 and later. It then opens Wi-Fi settings directly, or after a request with code 1
 * whose results contain no denial.
 */
package com.evrebex.link.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import com.evrebex.liblink.activities.LinkSettingsActivity;
import com.evrebex.liblink.model.IntStringPair;
import com.evrebex.liblink.util.ChannelUtil;
import com.evrebex.liblink.util.EventTracker;
import com.evrebex.link.R;
import com.evrebex.link.upgrade.UpgradeManager;

import java.util.ArrayList;
import java.util.List;

public class PreferenceSettingsActivity extends LinkSettingsActivity {


    private final int initialMode = 1;
    /**
     * Position of the network item, kept so Wi-Fi settings can be opened once the asynchronous
     * permission result arrives.
     */
    private int selectedIndex;

    @Override
    public void loadItems() {
        // The list is rebuilt from scratch on each call. The order added is the order shown, with
        // check-network always first and about always last.
        items = new ArrayList<IntStringPair>();

        items.add(new IntStringPair(R.drawable.ic_check_network, getString(R.string.check_network)));

        if (ChannelUtil.isPresetChannel()) {
            items.add(new IntStringPair(R.drawable.link_setting_geneal, getString(R.string
                    .link_settings_general)));
        }
        items.add(new IntStringPair(R.drawable.link_setting_network, getString(R.string
                .link_settings_network)));
        if (!ChannelUtil.isRestrictedChannel()) {
            items.add(new IntStringPair(R.drawable.link_setting_update, getString(R.string
                    .link_settings_update)));


        }
        if (!ChannelUtil.isPresetChannel() && !ChannelUtil.isRestrictedChannel()) {
            items.add(new IntStringPair(R.drawable.link_setting_feedback, getString(R.string
                    .link_settings_feedback)));

        }
        items.add(new IntStringPair(R.drawable.link_setting_about, getString(R.string
                .link_settings_about)));
    }

    @Override
    protected void showPage(int position) {

        // Routing uses the drawable id rather than the position, because positions shift with the
        // channel-dependent items.
        int id = items.get(position).getId();

        if (id == R.drawable.link_setting_geneal) {
            EventTracker.onEvent(this, "PreferenceSettingsActivity", "通用设置");
            showGeneralSettings(position);
        } else if (id == R.drawable.link_setting_network) {
            EventTracker.onEvent(this, "PreferenceSettingsActivity", "网络设置");
            selectedIndex = position;
            initTitleBar();
        } else if (id == R.drawable.link_setting_update) {
            EventTracker.onEvent(this, "PreferenceSettingsActivity", "更新");
            checkVersionUpdate();
        } else if (id == R.drawable.link_setting_about) {
            EventTracker.onEvent(this, "PreferenceSettingsActivity", "关于");
            showAbout(position);
        } else if (id == R.drawable.link_setting_feedback) {
            EventTracker.onEvent(this, "PreferenceSettingsActivity", "我要反馈");
            showFeedback(position);
        } else if (id == R.drawable.ic_check_network) {
            showNetworkCheck(position);
        }

    }

    @Override
    protected int getDefaultPosition() {
        // Fixed index, so the item it points at depends on the channel. On a channel that is
        // neither preset nor restricted the list is check, network, update, feedback, about, so 3
        // is feedback. On a preset, non-restricted channel it is check, general, network, update,
        // about, so 3 is update.
        return 3;
    }

    @Override
    protected void showNoNetworkPage() {
        // The no-network page is replaced by an upgrade check.
        UpgradeManager.getInstance().checkUpgrade(true);
    }

    /**
     * 检查权限后打开网络设置
     */
    private void initTitleBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // 6.0 及以上需要运行时授权
            int ret1 = checkSelfPermission(Manifest.permission.ACCESS_WIFI_STATE);
            int ret2 = checkSelfPermission(Manifest.permission.CHANGE_WIFI_STATE);
            List<String> permissions = new ArrayList<String>();
            if (ret1 != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ret2 != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            // Any missing permission means asking first; Wi-Fi settings then open from
            // onRequestPermissionsResult.
            if (!permissions.isEmpty()) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), 1);
            } else {
                openWifiSettings(selectedIndex);
            }
        } else {
            openWifiSettings(selectedIndex);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // Any single denial aborts, so Wi-Fi settings open only when no result is a
                // denial. An empty result array, as from a cancelled request, skips the loop and
                // also opens them.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) { // 权限授予失败
                        return;
                    }
                }
                openWifiSettings(selectedIndex);
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
