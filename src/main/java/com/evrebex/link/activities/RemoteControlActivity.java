/*
 * Main connection screen. On top of the base remote-control screen it adds title-bar buttons for
 * unread messages and the installer, a first-launch guide overlay, and an ad tips strip filled by
 * an exchange request; channel flags decide which buttons appear. The overlay is built in
 * initValidateDialog and shown only on first boot. While it is attached, the screen is kept
 * portrait and back is ignored. initConnectWaitDialog removes the overlay and restores the user
 * orientation. When the base class handles back, the app stops its stats timer, disconnects and
 * kills its process.
 */
package com.evrebex.link.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evrebex.liblink.DisplayHelper;
import com.evrebex.liblink.activities.RemoteControlActivity2;
import com.evrebex.liblink.activities.HomeActivity;
import com.evrebex.liblink.input.UnreadHintPresenter;
import com.evrebex.liblink.link.FeedbackUploader;
import com.evrebex.liblink.manager.MessagesManager;
import com.evrebex.liblink.util.CacheStore;
import com.evrebex.liblink.util.ChannelUtil;
import com.evrebex.liblink.util.EventTracker;
import com.evrebex.liblink.util.NetworkUtils;
import com.evrebex.liblink.view.FirstUsageOverlay;
import com.evrebex.liblink.view.NotificationHintView;
import com.evrebex.link.R;
import com.evrebex.link.upgrade.UpgradeManager;
import com.tencent.bugly.beta.Beta;

public class RemoteControlActivity extends RemoteControlActivity2 {

    /**
     * Guide overlay; null when it is not the first boot or after it has been dismissed, so every
     * use checks for null.
     */
    private FirstUsageOverlay highlightView;
    /**
     * Created only on channels that are neither preset nor restricted; onResume refreshes it only
     * under the same condition.
     */
    private UnreadHintPresenter connectionPresenter;
    View adTipsLayout;
    TextView adTitleView;
    TextView adSubView;
    private View adRightIcon;
    /**
     * Marker compared with adTipsLayout's tag: when the layout carries this tag or is visible, the
     * ad request is skipped.
     */
    private final String tag = "RemoteControlActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.adTipsLayout = findViewById(R.id.layout_ad_tips);
        adTitleView = (TextView) findViewById(R.id.tv_ad_title);
        adSubView = (TextView) findViewById(R.id.tv_sub);
        adRightIcon = findViewById(R.id.iv_ad_right);
        adRightIcon.setOnClickListener(new HideViewClickListener(this));
    }

    @Override
    protected void initSubViews() {
        // The overlay is always built first, then kept only if the first-boot check below passes.
        initValidateDialog();

        if (!ChannelUtil.isPresetChannel() && !ChannelUtil.isRestrictedChannel()) {
            NotificationHintView view = new NotificationHintView(this);
            view.setOnClickListener(new MessagesClickListener(this, view));
            // The view is created in code with no layout id, so its hash code is used as the id.
            view.setId(view.hashCode());
            view.setTag("连接界面");
            titleBar.attachButton(view, false, null);
            connectionPresenter = new UnreadHintPresenter(view);
            MessagesManager.getInstance().pullMessages(0L);
        }
        if (!ChannelUtil.isRestrictedChannel()) {
            titleBar.addImageButton(R.drawable.link_main_aquire_pc_installer, false, new GetInstallPackageClickListener(this));
        }
        // First boot on a non-restricted channel attaches and shows the overlay. In every other
        // case the reference is cleared, so later checks see null.
        if (initViews() && !ChannelUtil.isRestrictedChannel()) {
            showWifiTurnOnDialog();
        } else {
            highlightView = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!ChannelUtil.isPresetChannel() && !ChannelUtil.isRestrictedChannel()) {
            connectionPresenter.refresh();
        }

        if (highlightView != null && highlightView.getParent() != null && getRequestedOrientation() != ActivityInfo
                .SCREEN_ORIENTATION_PORTRAIT) {
            // 引导层显示时保持竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The ad request runs on each resume until the tips strip is visible or tagged.
        if (adTipsLayout.getVisibility() != View.VISIBLE &&
                !tag.equals(adTipsLayout.getTag())) {
            initialize();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops the Bugly download listener while the screen is not visible.
        Beta.unregisterDownloadListener();
    }

    @Override
    protected void handleConnectFailure(String ssid) {
        // Retries only when the current SSID matches the scanned code's SSID and fewer than 2
        // retries have run. The saved network for that SSID is removed before retrying, so the
        // third failure goes to super.
        String _ssid = wifiConnector.getCurrentSsid();
        if (qrCodeInfo != null && qrCodeInfo.ssid != null && qrCodeInfo.ssid.equals(_ssid) && retryCount < 2) {
            int networkId = NetworkUtils.findNetworkIdBySsid(_ssid, wifiManager);
            wifiManager.removeNetwork(networkId);
            retryConnect();
        } else {
            super.handleConnectFailure(ssid);
        }
    }

    @Override
    protected void onConnectSuccess() {
        Intent intent = new Intent(this, HomeActivity.class);
        // SINGLE_TOP reuses a HomeActivity already on top instead of stacking another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    protected void showNetworkCheck() {
        Intent intent = new Intent(this, PreferenceSettingsActivity.class);
        intent.putExtra("SHOWCHECKNETWORK", true);
        startActivity(intent);
    }

    @Override
    protected void stopPolling() {
        UpgradeManager.getInstance().stopChecking();
    }

    @Override
    public void scanQrCode() {
        EventTracker.onEvent(this, "ClickQrCode");
        checkAndRequest(new PermissionResultCallback(this), Manifest.permission.CAMERA);
    }

    @Override
    protected void refreshUi() {
        startActivity(new Intent(this, PreferenceSettingsActivity.class));
    }


    private void initialize() {
        FeedbackUploader.getInstance().sendExchangeRequest(this, new AdRequestCallback(this));
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
        if (keyCode == KeyEvent.KEYCODE_BACK && (highlightView != null && highlightView.isShowing())) {
            // 引导层显示时不处理返回键
        } else if (super.onKeyDown(keyCode, e) && keyCode == KeyEvent.KEYCODE_BACK) {
            appStatsManager.stopTimer();
            linkManager.disconnect();
            finish();
            EventTracker.onEvent(this, "RemoteControlActivity", "退出应用");
            EventTracker.onKillProcess(this);
            // The process is killed after finish, so nothing of the app keeps running after exit.
            Process.killProcess(Process.myPid());
        }

        // Always returns false, including when the guide swallowed back.
        return false;
    }

    /**
     * 是否首次启动
     */
    private boolean initViews() {
        return CacheStore.getBoolean("KEY_FIRST_BOOT", true);
    }

    /**
     * 显示首次使用引导层
     */
    private void showWifiTurnOnDialog() {
        ((FrameLayout) findViewById(R.id.link_remote_control_root_view)).addView(highlightView);
        highlightView.show();
    }

    private void initValidateDialog() {

        // Uses the shorter screen side as the width, so the result holds in portrait even if
        // metrics were read in landscape. The highlight starts at width minus 3 button widths
        // minus the right padding; for example, 1080 − 3×144 − 24 = 624. It spans one button width
        // and the header height.
        int screenWidth = DisplayHelper.screenWidth < DisplayHelper.screenHeight ? DisplayHelper.screenWidth :
                DisplayHelper.screenHeight;
        int buttonWidth = getResources().getDimensionPixelSize(R.dimen.app_head_button_width);
        int startIndex = screenWidth - buttonWidth * 3 - getResources().getDimensionPixelSize(R.dimen
                .toolbar_button_padding_right);

        int[] location = new int[2];
        location[0] = startIndex;
        location[1] = 0;
        int buttonHeight = getResources().getDimensionPixelSize(R.dimen.app_head_height);
        Rect rect = new Rect(location[0], location[1], location[0] + buttonWidth, location[1] +
                buttonHeight);


        highlightView = new FirstUsageOverlay(this, rect);
        highlightView.setOnClickListener(new RemoteControlRetryListener(this));
        highlightView.setOnHighlightIconClickListener(new GuideClickListener(this));
    }

    /**
     * Hides and drops the overlay, which must still be present when this is called, then returns
     * to the user's orientation.
     */
    final void initConnectWaitDialog() {
        highlightView.hide();
        highlightView = null;
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_USER) {
            // 恢复为用户设置的方向
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
    }

    final void initConnectFailDialog() {
        // Clears the first-boot flag, so initViews returns false and the guide is not shown again.
        CacheStore.putValue("KEY_FIRST_BOOT", false);
    }


}
