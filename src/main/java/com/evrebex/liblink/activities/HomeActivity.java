/*
 * Home screen activity whose layout and title bar are rebuilt each time the orientation value
 * changes. The title bar holds settings and back buttons, and an unread-message hint except in
 * teach mode or restricted channels. onCreate starts a background JPG cache cleanup and loads
 * medal bitmaps. It then builds the layout and may show a PC installer dialog when the server
 * version is low and no flag is stored under the app's version name. Back presses open a
 * confirmation dialog instead of finishing directly.
 */
package com.evrebex.liblink.activities;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.evrebex.liblink.DisplayHelper;
import com.evrebex.liblink.PackageInfoHelper;
import com.evrebex.liblink.R;
import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.config.AppConfig;
import com.evrebex.liblink.dialog.notice.PcInstallerDialog;
import com.evrebex.liblink.input.LayoutWatcher;
import com.evrebex.liblink.input.UnreadHintPresenter;
import com.evrebex.liblink.manager.MessagesManager;
import com.evrebex.liblink.util.CacheStore;
import com.evrebex.liblink.util.ChannelUtil;
import com.evrebex.liblink.util.EventTracker;
import com.evrebex.liblink.view.NotificationHintView;
import com.evrebex.liblink.view.TitleBar;

public class HomeActivity extends BaseLinkActivity {

    protected TitleBar titleBar;
    private UnreadHintPresenter connectionHelper;
    /**
     * -1 matches no Configuration orientation value, so the first applyOrientation call always
     * builds the layout.
     */
    private int currentOrientation = -1;

    /**
     * Set once the installer dialog is shown; onResume then keeps requesting portrait.
     */
    boolean hasShownDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs the cache cleanup on its own thread so onCreate is not blocked by it.
        new Thread(new JpgCacheCleaner(this)).start();
        DisplayHelper.loadMedalBitmaps((Context) this);

        int orientation = getResources().getConfiguration().orientation;
        // Builds the content view and title bar before onResume runs, which uses connectionHelper.
        applyOrientation(orientation);

        if (!CacheStore.getBoolean(PackageInfoHelper.getVersionName(getApplicationContext()), false) && isLowServerVersion()) {
            PcInstallerDialog installerDialog = new PcInstallerDialog(this, true, true);
            installerDialog.setOnDismissListener(new OrientationResetOnDismiss(this));
            installerDialog.show();
            hasShownDialog = true;
        }

        AppConfig.getInstance().setAddresses(null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventTracker.onEvent(RemoteControlBaseApplication.getApplicationContext(), "HomeActivity");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Requests portrait only when it is not already requested, avoiding a repeated orientation
        // request.
        if (hasShownDialog && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Must match the check in initTitleBar, because connectionHelper is only created when
        // these same three conditions pass.
        if (!DisplayHelper.isTeachMode() && !ChannelUtil.isRestrictedChannel() && !ChannelUtil.isAlternateRestrictedChannel()) {
            connectionHelper.refresh();
        }
    }

    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.link_home_title_view);

        titleBar.addImageButton(R.drawable.link_main_settings, false, new SettingsClickListener(this));

        titleBar.addBackButton(new HomeClickListener(this));

        if (!DisplayHelper.isTeachMode() && !ChannelUtil.isRestrictedChannel() && !ChannelUtil.isAlternateRestrictedChannel()) {
            NotificationHintView notificationHintView = new NotificationHintView(this);
            notificationHintView.setOnClickListener(new MessageClickListener(this, notificationHintView));
            // Gives the hint view an id taken from its hash code before it is attached to the
            // title bar.
            notificationHintView.setId(notificationHintView.hashCode());
            notificationHintView.setTag("连接界面");
            titleBar.attachButton(notificationHintView, false, null);
            connectionHelper = new UnreadHintPresenter(notificationHintView);
            MessagesManager.getInstance().pullMessages(0L);
        }

        // Watches the title bar's layout and reports changes to a listener bound to this activity.
        new LayoutWatcher(titleBar, new LayoutChangeListener(this));
    }

    final void showExitDialog() {
        // The negative button has no listener, so it only closes the dialog; exiting is handled by
        // ExitDialogClickListener.
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_Alert).setTitle(R.string.link_connect_break_title)
                .setPositiveButton(R.string.link_main_exit_diolog_sure,
                        new ExitDialogClickListener(this))
                .setNegativeButton(R.string.link_main_exit_diolog_cancel, null).create();
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back only opens the exit dialog.
        showExitDialog();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int newOrientation = newConfig.orientation;
        applyOrientation(newOrientation);
    }

    /**
     * Example: a change from portrait (1) to landscape (2) rebuilds the view and title bar, then
     * stores 2; a later call with 2 does nothing. Each rebuild also makes a new hint presenter and
     * pulls messages again when the channel checks pass.
     */
    protected void applyOrientation(int targetOrientation) {
        if (currentOrientation != targetOrientation) {
            setContentView(getLayoutResId());

            initTitleBar();

            currentOrientation = targetOrientation;
        }
    }

    /**
     * Subclasses may return another layout, but it must contain link_home_title_view for
     * initTitleBar.
     */
    protected int getLayoutResId() {
        return R.layout.link_home_layout;
    }

    /**
     * Reads a static flag on the application class; this gates the installer dialog in onCreate.
     */
    protected boolean isLowServerVersion() {
        return RemoteControlBaseApplication.sIsLowServerVersionLowerThan30E;
    }

}
