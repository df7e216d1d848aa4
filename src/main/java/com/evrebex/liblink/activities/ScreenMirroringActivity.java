/*
 * Drives screen mirroring: it checks the OS level, the overlay permission and the screen-capture
 * grant, then starts the mirroring service and the manager's connection. The manager's state is
 * reflected in a status image, a status text, the quality options and one button. Manager
 * callbacks and replayed states become message codes sent to a handler on the main looper that is
 * built with this activity. onStart registers this activity as the manager listener and onStop
 * clears it, so onResume replays the status from getStatus. The button either retries after an
 * error or disconnects and goes home.
 */
package com.evrebex.liblink.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrebex.liblink.R;
import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.manager.mirror.ScreenDataSender;
import com.evrebex.liblink.manager.mirror.ScreenMirroringManager;
import com.evrebex.liblink.services.ScreenMirroringService;
import com.evrebex.liblink.util.ActivityUtils;
import com.evrebex.liblink.util.EventTracker;
import com.evrebex.liblink.view.TitleBar;
import com.evrebex.liblink.view.selector.SelectGroupView;
import com.evrebex.liblink.widget.CommDialog;
import com.renvivex.log.loglib.LogUtil;

/**
 * 远程控制——启动拉屏的界面
 */
public class ScreenMirroringActivity extends BaseLinkActivity implements View.OnClickListener, ScreenDataSender.SenderListener {
    private final int retryLimit = 3;
    private LinearLayout rootLayout;
    private ImageView statusImage;
    private TextView statusText;
    private Button stopButton;

    ScreenMirroringManager mirroringManager;
    /**
     * True only after a network or encoder error. It makes onClick reconnect instead of stopping.
     */
    private boolean retryMode;
    private SelectGroupView qualityOptions;
    /**
     * True on API 21 (Lollipop) and above. When false, mirroringManager is never created, so
     * manager calls here are guarded by this flag, and showNotSupported hides the stop button.
     */
    boolean mirroringSupported;
    /**
     * Set when the capture result arrives, which happens before the following onResume. This keeps
     * that onResume from replaying a status over the result just handled.
     */
    private boolean ignoreResume;
    private CommDialog permissionDialog;
    /** 是否可以显示悬浮窗 */
    private boolean canDrawOverlays;


    /**
     * Shares the value 291 with msgConnecting without clashing, since one is an activity request
     * code and the other a handler message code.
     */
    private final int requestCodeCapture = 291;
    /**
     * Codes 291 to 295 stand for connecting, connected, disconnected, network error and encoder
     * error; onStateChanged maps manager states to them.
     */
    private final int msgConnecting = 291;
    private final int msgConnected = 292;
    private final int msgDisconnected = 293;
    private final int msgNetworkError = 294;
    private final int msgEncoderError = 295;
    private Handler handler = new ScreenMirroringHandler(this, Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.link_drop_screen_layout);
        // Computed before initViews, which uses it to choose between the quality options and the
        // not-supported message.
        mirroringSupported = this.isSupportedVersion();
        if (mirroringSupported) {
            mirroringManager = ScreenMirroringManager.getInstance();
            // init runs before initViews because initQualityOptions reads isFluentMode.
            mirroringManager.init();
        }
        initViews();
    }

    private void loadOverlayPermission() {
        // 检测悬浮窗权限
        if ("vivo".equals(Build.BRAND)) {
            // On this brand the vendor check is used, and the overlay permission counts as granted
            // only when the check returns 0.
            canDrawOverlays = ActivityUtils.checkFloatWindowPermission(this) == 0;
            LogUtil.debug("ScreenMirroringActivity", "initCanDrawOverlays vivo: " + canDrawOverlays);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canDrawOverlays = Settings.canDrawOverlays(this);
            LogUtil.debug("ScreenMirroringActivity", "initCanDrawOverlays: " + canDrawOverlays);
        }
    }

    private void dismissLoadingDialog() {
        // A new thread is started on each call, bound to this activity; startMirroringService
        // calls this.
        ScreenMirroringStartThread mThread = new ScreenMirroringStartThread(this);
        mThread.start();
    }

    @Override
    protected void onStart() {
        super.onStart();

        EventTracker.onEvent(RemoteControlBaseApplication.getApplicationContext(), "ScreenMirroringActivity");
        // Registered on every start and cleared in onStop, so callbacks are not delivered while
        // the activity is stopped.
        if (mirroringSupported) {
            // 监听连接状态和网络异常
            mirroringManager.setListener(this);

            // 加载悬浮窗权限状态
            this.loadOverlayPermission();

            // Below M the overlay permission is not checked and the service starts at once. From M
            // on, a missing permission shows the dialog instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (canDrawOverlays) {
                    startMirroringService();
                } else {
                    showPermissionDialog();
                }
            } else {
            startMirroringService();
        }
    }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mirroringSupported) {
            // Example: after a capture grant, onActivityResult sets the flag, this onResume only
            // clears it, and the next resume replays the status again.
            if (ignoreResume) {
            ignoreResume = false;
            } else {
                onStateChanged(mirroringManager.getStatus());
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mirroringSupported) {
            mirroringManager.setListener(null);
        }
    }

    private void initViews() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.link_drop_screen_titleBar);
        titleBar.addBackButton(new ScreenMirroringCloseListener(this));

        rootLayout = (LinearLayout) findViewById(R.id.link_drop_screen_root);
        statusImage = (ImageView) findViewById(R.id.link_drop_screen_connected_status_image_view);
        statusText = (TextView) findViewById(R.id.link_drop_screen_connected_status_text_view);
        stopButton = (Button) findViewById(R.id.link_drop_screen_stop_button);
        stopButton.setOnClickListener(this);

        if (mirroringSupported) {
            initQualityOptions();
        } else {
            showNotSupported();
        }
    }

    private void initQualityOptions() {
        qualityOptions = new SelectGroupView(this, R.string.link_screen_mirroring_quality);
        qualityOptions.addItem(R.string.link_screen_mirroring_quality_high,
                new ScreenMirroringEnableListener(this), mirroringManager.isFluentMode());
        qualityOptions.addItem(R.string.link_screen_mirroring_quality_low,
                new ScreenMirroringDisableListener(this), !mirroringManager.isFluentMode());
        // Inserted as child 3 of the root layout, so the layout must already have at least three
        // children or addView throws.
        rootLayout.addView(qualityOptions, 3);
        // Stays disabled until showConnected enables it.
        qualityOptions.setEnabled(false);
    }

    private boolean isSupportedVersion() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    @Override
    protected void handleVerifySuccess() {
        super.handleVerifySuccess();
        // Capture is requested only when mirroring is supported, the server flag is unset and the
        // manager is not already connected.
        if (mirroringSupported
                && !RemoteControlBaseApplication.sIsLowServerVersionLowerThan30E
                && !mirroringManager.isConnected()) {
            requestCapturePermission();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == requestCodeCapture) {
            // Set for both granted and declined results.
            ignoreResume = true;
            // 授权成功启动录屏，失败直接报错
            if (resultCode == RESULT_OK) {
                // The foreground service is started before the projection is created, as newer
                // Android versions require a foreground service for media projection; connect
                // comes last.
                ScreenMirroringService.getInstance().startProjectionForeground();
                mirroringManager.startProjection(resultCode, data);
                mirroringManager.connect();
            } else {
                // A declined capture grant is shown as an encoder error.
                this.onEncoderErrorRequested();
            }
        }
    }

    @Override
    public void onConnected() {
        // Callbacks may arrive off the UI thread, so each one only posts a message to the
        // main-looper handler.
        handler.sendEmptyMessage(msgConnected);
    }

    @Override
    public void onDisconnected() {
        handler.sendEmptyMessage(msgDisconnected);
    }

    @Override
    public void onNetworkError() {
        handler.sendEmptyMessage(msgNetworkError);
    }

    @Override
    public void onQueueEmpty() {
    }

    public void onEncoderErrorRequested() {
        handler.sendEmptyMessage(msgEncoderError);
    }

    private void onStateChanged(ScreenMirroringManager.ConnectionState state) {
        // A null state throws NullPointerException here, as Java's enum switch does.
        switch (state) {
            case Connected:
                handler.sendEmptyMessage(msgConnected);
                break;
            case Connecting:
                handler.sendEmptyMessage(msgConnecting);
                break;
            case Disconnected:
                handler.sendEmptyMessage(msgDisconnected);
                break;
            case NetworkError:
                handler.sendEmptyMessage(msgNetworkError);
                break;
            case EncoderError:
                handler.sendEmptyMessage(msgEncoderError);
                break;
        }
    }

    private void showNotSupported() {
        statusImage.setImageResource(R.drawable.link_drop_screen_error);
        statusText.setText(R.string.link_screen_mirroring_not_supported);
        stopButton.setVisibility(View.GONE);
    }

    final void showPcNotSupported() {
        statusImage.setImageResource(R.drawable.link_drop_screen_error);
        statusText.setText(R.string.link_pc_not_supported_screen_mirroring);
        // Assumes qualityOptions exists, which holds only when mirroringSupported is true.
        qualityOptions.setVisibility(View.GONE);
        stopButton.setVisibility(View.GONE);
    }

    final void showConnecting() {
        // The guard keeps the not-supported message on older devices.
        if (mirroringSupported) {
            statusImage.setImageResource(R.drawable.link_drop_screen_not_connected);
            statusText.setText(R.string.link_screen_mirroring_connecting);
            retryMode = false;
            stopButton.setText(R.string.link_screen_mirroring_cancel);
        }
    }

    final void showConnected() {
        statusImage.setImageResource(R.drawable.link_drop_screen_connected);
        statusText.setText(R.string.link_screen_mirroring_connected);
        retryMode = false;
        // Quality choice is enabled only while connected; both error states disable it again.
        qualityOptions.setEnabled(true);
        stopButton.setText(R.string.link_screen_mirroring_stop);
    }

    final void goHome() {
        Intent intent = new Intent(this, RemoteControlBaseApplication.getApp().getActivityClass("HomeActivity"));
        // SINGLE_TOP together with CLEAR_TOP reuses a running home instance and closes the
        // activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    final void showNetworkError() {
        statusImage.setImageResource(R.drawable.link_drop_screen_error);
        statusText.setText(R.string.link_screen_mirroring_network_error);
        qualityOptions.setEnabled(false);
        stopButton.setText(R.string.link_screen_mirroring_reconnect);
        retryMode = true;
    }

    final void showEncoderError() {
        // Disconnects first, then marks the manager as having an encoder error.
        mirroringManager.disconnect();
        mirroringManager.setEncoderError();
        statusImage.setImageResource(R.drawable.link_drop_screen_error);
        statusText.setText(R.string.link_screen_mirroring_encoder_error);
        qualityOptions.setEnabled(false);
        stopButton.setText(R.string.link_screen_mirroring_reconnect);
        retryMode = true;
    }

    @Override
    public void onClick(View view) {
        // Example: after a network error, a ready manager reconnects with the existing projection.
        // Otherwise the manager is reset and a new capture grant is requested.
        if (retryMode) {
            if (!mirroringManager.isReady()) {
                reconnectCapture();
            } else {
                retryMode = false;
                mirroringManager.connect();
            }
            EventTracker.onEvent(this, "MirroringRetry");
        } else {
            mirroringManager.disconnect();
            EventTracker.onEvent(this, "MirroringStop");
            goHome();
        }
    }

    private void reconnectCapture() {
        // Resets the manager before requesting a new grant.
        mirroringManager.reset();
        requestCapturePermission();
    }

    final void requestCapturePermission() {
        // Any failure to build or launch the capture intent is shown as an encoder error.
        try {
            startActivityForResult(ScreenMirroringService.getInstance().getMediaProjectionManager()
                                                         .createScreenCaptureIntent(), requestCodeCapture);
        } catch (Exception e) {
            showEncoderError();
        }
    }

    private void startMirroringService() {
        if (mirroringSupported) {
            startService(new Intent(this, ScreenMirroringService.class));
            dismissLoadingDialog();

            // A disconnected manager is reset so that a new session can start.
            if (mirroringManager.getStatus() == ScreenMirroringManager.ConnectionState.Disconnected) {
                mirroringManager.reset();
            }
        }
    }

    /** 显示Dialog */
    private void showPermissionDialog() {
        // The null check keeps a single dialog alive. dismissPermissionDialog clears the field so
        // the dialog can be built again.
        if (permissionDialog == null) {
            String string = getString(R.string.mirror_permission_msg);
            boolean isShowForFloat = false;
            // On this brand a floating-window message is shown, and the flag passed to the
            // settings listener is set.
            if ("vivo".equals(Build.BRAND)) {
                isShowForFloat = true;
                string = getString(R.string.mirror_permission_msg_for_float);
            }

            permissionDialog = new CommDialog(this);
            permissionDialog.setTitle(R.string.mirror_permission_title);
            permissionDialog.setMessage(string);
            permissionDialog.setButtonText(R.string.mirror_permission_go_settings);
            permissionDialog.setButtonClickListener(new ScreenMirroringOptionListener(this, isShowForFloat));
            permissionDialog.setCancelClickListener(new ScreenMirroringExitListener(this));
            permissionDialog.setOnKeyListener(new ScreenMirroringBackKeyListener(this));
            // Neither back nor an outside tap cancels the dialog, so the user must choose one of
            // its buttons.
            permissionDialog.setCancelable(false);
            permissionDialog.setCanceledOnTouchOutside(false);
            permissionDialog.show();
        }
    }

    /** 关闭Dialog */
    final void dismissPermissionDialog() {
        if (permissionDialog != null) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }
    }
}
