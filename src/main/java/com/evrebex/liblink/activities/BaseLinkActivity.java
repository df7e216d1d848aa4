/*
 * Base activity for the remote-link screens, which watches the connection and sends the user back
 * to the connect screen when it is lost. When a device is stored, onStart registers this activity
 * with the network monitor, the server list manager and the heartbeat manager; onStop unregisters
 * the first two. Connection events arrive through the callback methods and EventBus. onText and
 * onRefresh route theirs through a Handler that shows the closed and lock dialogs. Most failure
 * paths end in reconnect(), which brings the app's connect activity to the top.
 */
package com.evrebex.liblink.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.evrebex.liblink.R;
import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.callback.ControlCallback;
import com.evrebex.liblink.callback.RefreshCallback;
import com.evrebex.liblink.callback.TextCallback;
import com.evrebex.liblink.dialog.RotatableDialog;
import com.evrebex.liblink.event.VerifyEvent;
import com.evrebex.liblink.manager.ConnectManager;
import com.evrebex.liblink.manager.HeartBeatManager;
import com.evrebex.liblink.manager.NetworkMonitor;
import com.evrebex.liblink.manager.ServerListManager;
import com.evrebex.liblink.manager.mirror.ScreenMirroringManager;
import com.evrebex.liblink.model.RemoteDevice;
import com.evrebex.liblink.util.EventTracker;
import com.evrebex.liblink.view.ToastHelper;

import de.greenrobot.event.EventBus;

import java.util.Map;

public abstract class BaseLinkActivity extends PermissionBaseActivity implements ActiveStateProvider, ControlCallback, TextCallback, RefreshCallback,
        HeartBeatManager.ConnectionListener {


    /**
     * True between onStart and onStop; event handlers check it so that dialogs and reconnects only
     * happen while the activity is visible.
     */
    protected boolean mStarted;

    private RotatableDialog mLoadingDialog;


    /**
     * These codes are the what values that ConnectionMessageHandler switches on as its cases 0 and
     * 1.
     */
    private final int MSG_SHOW_MESSAGE = 0;
    private final int MSG_DISMISS = 1;
    /**
     * Package-visible so ConnectionMessageHandler can check whether a dialog is already showing
     * before it opens another.
     */
    public AlertDialog mClosedDialog;
    AlertDialog mLockDialog;

    private NetworkMonitor mConnectionEventManager;
    private ServerListManager mLinkManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content view is set, so this runs first,
        // ahead of super.onCreate and any subclass setup.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        getWindow().setBackgroundDrawable(null);

        mConnectionEventManager = NetworkMonitor.getInstance();
        mLinkManager = ServerListManager.getInstance(this);
        // Pairs with the unregister in onDestroy; while registered, VerifyEvent values are
        // delivered to onEventMainThread.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mStarted = true;
        RemoteDevice device = RemoteControlBaseApplication.getApp().getUserInfo();
        // Without stored user info there is no device to talk to, so the activity goes straight to
        // the connect screen instead of registering listeners.
        if (device == null) {
            reconnect();
        } else {
            mConnectionEventManager.addListener(this);
            mLinkManager.addConnectionListener((TextCallback) this);
            mLinkManager.addChangeListener((RefreshCallback) this);
            // Runs on every start, so returning from another activity repeats the close request to
            // the same device IP.
            mLinkManager.sendCloseRequest(device.getIp());
            HeartBeatManager.getInstance().setConnectionListener(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_CAMERA:
                // The camera key opens the camera only on platform 3
                if (event.getRepeatCount() == 0) {
                    if (RemoteControlBaseApplication.getApp().getPlatForm() == 3) {
                        ScreenMirroringManager.getInstance().disconnect();
                        openCamera();
                    }
                }
                // The camera key is reported as handled on every press, including repeats and
                // other platforms, so the default camera handling never runs.
                handled = true;
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Leaving while the connection-closed dialog is up is treated like pressing its button:
        // the user is sent to the connect screen and the dialog is cancelled.
        if (mClosedDialog != null && mClosedDialog.isShowing()) {
            reconnect();
            mClosedDialog.cancel();
        }
        if (mLockDialog != null && mLockDialog.isShowing()) {
            mLockDialog.cancel();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Clearing the flag first makes pending handler messages and verify events skip their
        // dialogs.
        mStarted = false;
        mConnectionEventManager.removeListener(this);
        mLinkManager.removeConnectionListener((TextCallback) this);
        mLinkManager.removeChangeListener((RefreshCallback) this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean isStopped() {
        return !mStarted;
    }

    public void onEventMainThread(VerifyEvent event) {
        if (mStarted) {
            // The event is consumed only while started; when mStarted is false it is left in
            // place.
            EventBus.getDefault().removeStickyEvent(event);
            switch (event) {
                // onServerOffline and onReconnectCancel break out of the switch and fall into the
                // reconnect below it; every other case returns without reconnecting.
                case onServerOffline:
                    ToastHelper.showToastRes(this, R.string.link_reconnect_failed);
                    break;
                case onReconnectCancel:
                    break;
                case onRetryVerifySuccess:
                    handleVerifySuccess();
                    return;
                case onRetryVerifyTimeout:
                    dismissLoadingDialog();
                    new AlertDialog.Builder(this, R.style.AppTheme_Dialog_Alert)
                            .setTitle(R.string.link_main_screen_connection_closed_title)
                            .setMessage(R.string.link_main_server_validate_result_invalid_timeout)
                            .setPositiveButton(R.string.link_dialog_btn_ok, new RetryTimeoutClickListener(this))
                            .setNegativeButton(R.string.link_common_cancel, null)
                            .create().show();
                    return;
                case onRetryVerifyLocked:
                    dismissLoadingDialog();
                    ToastHelper.showToastRes(this, R.string.link_device_lock);
                    return;
                default:
                    return;
            }

            ConnectManager.getInstance().removeListener(HeartBeatManager.getInstance());
            reconnect();
        }
    }

    /**
     * Hook for subclasses; the base version only closes the loading dialog, and no reconnect
     * follows because the caller returns.
     */
    protected void handleVerifySuccess() {
        dismissLoadingDialog();

    }

    /**
     * Also reached from the three dialog click listeners and from network loss.
     */
    protected void reconnect() {
        EventTracker.onEvent(this, "EventLinkConnected", (Map) null);

        Intent intent = RemoteControlBaseApplication.getApp().getConnectIntent(this);
        // CLEAR_TOP with SINGLE_TOP finishes the activities above an existing connect activity and
        // hands it the intent instead of creating another; setPackage keeps the intent inside this
        // app.
        startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP).setPackage(getPackageName()));
    }

    protected void openCamera() {
        startCameraActivity();
    }

    private void startCameraActivity() {
        // The camera activity class is looked up by name from the application, so that lookup
        // decides which class starts.
        Class<?> clazz = RemoteControlBaseApplication.getApp().getActivityClass("CameraActivity");
        Intent intent = new Intent(this, clazz);
        intent.setPackage(getPackageName());
        startActivity(intent);
    }

    @Override
    public void onNetworkConnected() {
    }

    @Override
    public void onNetworkDisconnected() {
        RemoteControlBaseApplication app = RemoteControlBaseApplication.getApp();
        // Clearing the user info means the next onStart takes the reconnect path instead of
        // registering listeners.
        app.setUserInfo(null);
        HeartBeatManager.getInstance().release();
        ToastHelper.showToastResFor(getApplicationContext(), R.string.link_main_version_update_network_unavailable, 0);
        // Unlike onWifiDisabled, this reconnects whether or not the activity is started.
        reconnect();
    }

    @Override
    public void onWifiDisabled() {
        if (mStarted) {
            reconnect();
        }
    }

    @Override
    public void onWifiEnabled() {
    }

    @Override
    public void onSignalLevel(int percent) {
    }

    @Override
    public void onText(int type, String msg) {

        RemoteControlBaseApplication app = RemoteControlBaseApplication.getApp();
        RemoteDevice device = app.getUserInfo();

        // A message is acted on only when no device is stored, when it is null, or when it matches
        // the stored device's location; for example, msg "B" is ignored while device.location is
        // "A".
        if (device == null || msg == null || msg.equals(device.location)) {
            // Types 1, 2 and 3 pick their own texts, and any other type falls back to the
            // passive-close text; all of them reach the handler as MSG_SHOW_MESSAGE.
            if (type == 1) {
                Message message = new Message();
                message.what = MSG_SHOW_MESSAGE;
                message.obj = getString(R.string.link_main_screen_connection_close_grab);
                messageHandler.sendMessage(message);
            } else if (type == 2) {
                Message message = new Message();
                message.what = MSG_SHOW_MESSAGE;
                message.obj = getString(R.string.link_main_screen_server_disconnect_connection);
                messageHandler.sendMessage(message);
            } else if (type == 3) {
                // Type 3 is dropped while the heartbeat manager reports that a reconnect is in
                // progress.
                if (!HeartBeatManager.getInstance().isReconnecting()) {
                    Message message = new Message();
                    message.what = MSG_SHOW_MESSAGE;
                    message.obj = getString(R.string.link_main_screen_server_need_reconnect);
                    messageHandler.sendMessage(message);
                }
            } else {
                Message message = new Message();
                message.what = MSG_SHOW_MESSAGE;
                message.obj = getString(R.string.link_main_screen_connection_close_passive);
                messageHandler.sendMessage(message);
            }
        }

    }

    @Override
    public void onRefresh() {
        // A refresh closes the connection-closed dialog and shows the lock dialog through handler
        // case 1.
        messageHandler.sendEmptyMessage(MSG_DISMISS);
    }

    @Override
    public void onUpdate() {
        // Clears the lock dialog that onRefresh put up once an update arrives.
        if (mLockDialog != null && mLockDialog.isShowing()) {
            mLockDialog.dismiss();
            mLockDialog = null;
        }
    }

    /**
     * Built with the no-argument constructor while the activity is constructed, so it uses the
     * main thread's looper and the dialogs open on the main thread.
     */
    private Handler messageHandler = new ConnectionMessageHandler(this);

    void permissionLabel(String msg) {

        // Skipped when a closed dialog is already on screen, so repeated closes show one dialog,
        // and the first message wins.
        if (mClosedDialog == null || !mClosedDialog.isShowing()) {
            mClosedDialog = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_Alert)
                    .setTitle(R.string.link_main_screen_connection_closed_title)
                    .setMessage(msg).setPositiveButton(R.string.link_main_screen_ok, new ConnectionClosedClickListener(this))
                    .create();
            // Not cancelable, so Back cannot dismiss it; only the OK button, which reconnects, or
            // onPause closes it.
            mClosedDialog.setCancelable(false);
            mClosedDialog.show();
        }
    }

    void showScreenLockDialog() {
        // Callers check that no lock dialog is showing; this method itself always creates a new
        // one.
        mLockDialog = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_Alert)
                .setTitle(R.string.link_main_screen_connection_closed_title)
                .setMessage(R.string.link_screen_lock).setPositiveButton(R.string.link_connect_break, new LockScreenClickListener(this))
                .create();
        mLockDialog.setCancelable(false);
        mLockDialog.show();
    }


    /**
     * Does nothing when no loading dialog exists or when it is already hidden.
     */
    private void dismissLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // If request is cancelled, the result arrays are empty.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
