/*
 * Watches the link to the remote device: a timer task sends a one-byte heartbeat every 5 seconds
 * and starts recovery once no remote heartbeat has arrived for 60 seconds. The first timeout of a
 * round tries a quiet connect to the saved host; a later one, with an activity in the foreground,
 * runs up to three visible reconnect attempts behind a dialog. The DeviceCallback methods receive
 * the outcome and either restart the heartbeat or stop it, post VerifyEvent states and show the
 * access-point failure prompt. The dialog helpers and TimeoutHandler in this package read and
 * write reconnectDialog, reconnecting and connectionManager directly.
 */
package com.evrebex.liblink.manager;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.evrebex.liblink.R;
import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.activities.ActiveStateProvider;
import com.evrebex.liblink.callback.DeviceCallback;
import com.evrebex.liblink.callback.TriggerCallback;
import com.evrebex.liblink.dialog.notice.ConnectFailedDialog;
import com.evrebex.liblink.event.NetworkCheckEvent;
import com.evrebex.liblink.event.VerifyEvent;
import com.evrebex.liblink.link.CommandManager;
import com.evrebex.liblink.manager.mirror.ScreenMirroringManager;
import com.evrebex.liblink.model.LabelPair;
import com.evrebex.liblink.model.RemoteDevice;
import com.evrebex.liblink.util.CacheStore;
import com.evrebex.liblink.util.EventTracker;
import com.renvivex.commons.utils.ToastUtil;
import com.renvivex.log.loglib.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

public class HeartBeatManager implements DeviceCallback {
    private static HeartBeatManager instance;
    private ConnectionListener connectionListener;
    /**
     * Visible reconnect attempts made in the current round; tryReconnect stops at 3, and
     * stopHeartBeat sets it back to 0.
     */
    private int retryCount;
    private boolean paused;
    /**
     * True while recovery runs; onDeviceInfo, resetConnection, a given-up onConnectTimeout and
     * TimeoutHandler clear it, and tryReconnect refuses while it is false.
     */
    boolean reconnecting;
    /**
     * ShowDialogTask creates it, DismissDialogTask dismisses it and DialogDismissListener nulls
     * it.
     */
    ConnectFailedDialog reconnectDialog;
    /**
     * Message code 291, which TimeoutHandler handles as the reconnect timeout; the removeMessages
     * calls pass the same number.
     */
    private final int timeoutWhat;
    private final long retryIntervalMillis;
    private final int maxPopupCount;
    private final long checkPeriodMillis;
    private final int maxRetryCount;
    private Timer timer;
    private TimerTask heartBeatTask;
    ConnectManager connectionManager;
    // 1 while a silent reconnect to the default server is running
    private int connectState;
    /**
     * A TimeoutHandler built with no explicit looper, so its messages and the dialog dismissals
     * posted to it run on the looper of the thread that first calls getInstance.
     */
    private Handler handler;
    private WifiConnector networkHelper;

    public static HeartBeatManager getInstance() {
        if (instance == null) {
            synchronized (HeartBeatManager.class) {
                if (instance == null) {
                    instance = new HeartBeatManager();
                }
            }
        }
        return instance;
    }

    private HeartBeatManager() {
        this.timer = null;
        this.heartBeatTask = null;
        this.timeoutWhat = 291;
        this.retryIntervalMillis = 15L * 60L * 1000L;
        this.maxPopupCount = 5;
        this.checkPeriodMillis = 5000L;
        this.maxRetryCount = 3;
        this.connectionManager = ConnectManager.getInstance();
        this.connectState = 0;
        this.handler = new TimeoutHandler(this);
        this.networkHelper = new WifiConnector(RemoteControlBaseApplication.getApplicationContext());
    }

    /**
     * Only acts during a silent connect (connectState 1).
     */
    public void showErrorToast() {
        if (this.connectState == 1) {
            LogUtil.error("HeartBeatManager", "showErrorToast");
            ToastUtil.showResource(RemoteControlBaseApplication.getApplicationContext(), R.string.link_connecting_network_error);
        }
    }

    public void setConnectionListener(ConnectionListener listener) {
        this.connectionListener = listener;
    }

    public void startReconnect() {
        this.reconnecting = true;
        // Stopping first zeroes retryCount and cancels the timer, so this attempt counts as number
        // 1 and no heartbeat timeout fires during the round.
        this.stopHeartBeat();
        if (this.tryReconnect()) {
            this.showDialogOnUi(ActivityStack.getInstance().getCurrentActivity(), false);
        }
    }

    public boolean isReconnecting() {
        return this.reconnecting;
    }

    public boolean isSilent() {
        return this.connectState == 1;
    }

    /**
     * Starts a new round on the given activity only while the heartbeat is paused and fewer than 3
     * attempts are counted; tryReconnect also needs reconnecting set.
     */
    public void resumeReconnect(Activity activity) {
        if ((this.retryCount >= 3) || (!this.paused)) {
            return;
        }
        this.handler.removeMessages(291);
        this.stopHeartBeat();
        if (this.tryReconnect()) {
            this.showDialogOnUi(activity, false);
        }
    }

    private void connectDefaultServer() {
        this.handler.removeMessages(291);
        this.connectionManager.addListener(this);
        // Without a saved host nothing is connected, and the silent attempt is marked given up so
        // the next timeout runs the visible reconnect.
        LabelPair host = this.connectionManager.loadHost();
        if (host != null) {
            this.connectionManager.connect(host.key, host.value);
        } else {
            this.connectState = 2;
        }
    }

    /**
     * Sends one reconnect attempt and counts it, or returns false and detaches the listener when
     * no reconnect is active or 3 were made: from retryCount 2 it sends attempt 3, then refuses.
     */
    private boolean tryReconnect() {
        boolean reconnected = false;
        if ((!this.reconnecting) || (this.retryCount >= 3)) {
            this.connectionManager.removeListener(this);
            return reconnected;
        }
        this.handler.removeMessages(291);
        this.connectionManager.addListener(this);
        this.connectionManager.reconnect(1);
        this.retryCount++;
        return true;
    }

    /**
     * Starts a daemon Timer with a fresh HeartBeatTask unless one runs; the check is repeated
     * under the class lock so two threads cannot both create one.
     */
    public void startHeartBeat() {
        this.paused = false;
        if (this.timer != null) return;
        synchronized (HeartBeatManager.class) {
            if (this.timer == null) {
                this.timer = new Timer(true);
                this.heartBeatTask = new HeartBeatTask();
                this.timer.schedule(this.heartBeatTask, this.checkPeriodMillis, this.checkPeriodMillis);
            }
        }
    }

    public void release() {
        this.resetConnection();
        this.handler.removeMessages(291);
        ConnectManager.getInstance().removeListener(this);
    }

    public void resetConnection() {
        this.reconnecting = false;
        RemoteControlBaseApplication.getApp().setUserInfo(null);
        this.stopHeartBeat();
        this.dismissDialogLater();
    }

    /**
     * Cancels the timer and its task, marks paused, zeroes retryCount and detaches from
     * ConnectManager; calling it when nothing runs only repeats these resets.
     */
    public void stopHeartBeat() {
        this.paused = true;
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        if (this.heartBeatTask != null) {
            this.heartBeatTask.cancel();
            this.heartBeatTask = null;
        }
        this.retryCount = 0;
        this.connectionManager.removeListener(this);
    }

    /**
     * Success path: saves the device, posts the sticky retry-verify-success event, restarts the
     * heartbeat and dismisses the dialog; during a reconnect it logs success, labelled silent
     * while connectState is still 1, then resets reconnecting and connectState.
     */
    public void onDeviceInfo(String deviceId, String serverId, String sn, String model, String name) {
        RemoteControlBaseApplication app = RemoteControlBaseApplication.getApp();
        RemoteDevice remoteDevice = new RemoteDevice(deviceId, serverId, model);
        remoteDevice.location = name;
        app.setUserInfo(remoteDevice);
        ServerListManager.getInstance(app.getApplication()).sendServerEntry(remoteDevice);
        EventBus.getDefault().postSticky(VerifyEvent.onRetryVerifySuccess);
        // Stop before start forces a new timer and task, because startHeartBeat does nothing while
        // a timer exists; the new task's 60-second window starts now.
        this.stopHeartBeat();
        this.startHeartBeat();
        this.dismissDialogLater();
        if (this.reconnecting) {
            EventTracker.onEvent(RemoteControlBaseApplication.getApplicationContext(), "ReconnectSuccess");
            StringBuffer sb = new StringBuffer("重连成功");
            if (this.isSilent()) {
                sb.append("/静默");
            } else {
                switch (this.retryCount) {
                    case 1: {
                        sb.append("/1");
                        break;
                    }
                    case 2: {
                        sb.append("/2");
                        break;
                    }
                    case 3: {
                        sb.append("/3");
                        break;
                    }
                }
            }
            EventTracker.onEvent(RemoteControlBaseApplication.getApplicationContext(), "newevent3020_reconnect", sb.toString());
        }
        this.reconnecting = false;
        this.connectState = 0;
    }

    /**
     * During a silent connect this only marks it failed (2) and leaves the heartbeat running, so
     * the next timeout starts the visible reconnect. Otherwise it posts the sticky server-offline
     * event, stops the heartbeat and dismisses the dialog.
     */
    public void onInvalidPassword() {
        if (this.connectState == 1) {
            this.connectState = 2;
        } else {
            if (this.reconnecting) {
                EventTracker.onEvent(RemoteControlBaseApplication.getApplicationContext(), "ReconnectFailed");
                EventTracker.onEvent(RemoteControlBaseApplication.getApplicationContext(), "newevent3020_reconnect", "重连失败_其它");
            }
            EventBus.getDefault().postSticky(VerifyEvent.onServerOffline);
            this.stopHeartBeat();
            this.dismissDialogLater();
        }
    }

    /**
     * A timed-out silent connect is only marked failed. Otherwise each timeout sends the next
     * attempt, or, once tryReconnect refuses, logs a failure label, clears the user info, stops
     * the heartbeat and shows the access-point failure prompt.
     */
    public void onConnectTimeout() {
        if (this.connectState == 1) {
            this.connectState = 2;
        } else {
            if (this.reconnecting) {
                EventTracker.onEvent(RemoteControlBaseApplication.getApplicationContext(), "ReconnectFailed");
                this.reportDisconnectReason();
            }
            // With retryCount 1 this sends attempt 2; at 3 it returns false and the round ends in
            // the else branch.
            if (this.tryReconnect()) {
                this.showDialogOnUi(ActivityStack.getInstance().getCurrentActivity(), false);
            } else {
                String currentSsid = this.networkHelper.getCurrentSsid();
                String lastRecordedSsid = CacheStore.getString("KEY_VERIFY_SSID", "");
                // The Wi-Fi label is used only when an SSID was saved under KEY_VERIFY_SSID and
                // differs from the current one; an empty saved value counts as unchanged.
                if (!TextUtils.isEmpty(lastRecordedSsid) && !lastRecordedSsid.equals(currentSsid)) {
                    EventTracker.onEvent(RemoteControlBaseApplication.getApplicationContext(), "newevent3020_reconnect", "重连失败_WiFi");
                } else {
                    EventTracker.onEvent(RemoteControlBaseApplication.getApplicationContext(), "newevent3020_reconnect", "重连失败_超时");
                }
                this.reconnecting = false;
                RemoteControlBaseApplication.getApp().setUserInfo(null);
                this.stopHeartBeat();
                this.showDialogOnUi(ActivityStack.getInstance().getCurrentActivity(), true);
                this.connectState = 0;
            }
        }
    }

    public void onDeviceLocked() {
        if (this.connectState == 1) {
            this.connectState = 2;
        }
        this.stopHeartBeat();
        this.dismissDialogLater();
    }

    public void onUnregistered() {
    }

    private boolean isInBackground() {
        Activity currentActivity = ActivityStack.getInstance().getCurrentActivity();
        // No activity, or one that doesn't implement ActiveStateProvider, counts as background.
        if (currentActivity instanceof ActiveStateProvider) {
            if (!((ActiveStateProvider)currentActivity).isStopped()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only an idle state 0 becomes 2 here; a running silent connect stays at 1. Either way
     * connectState stays nonzero until onDeviceInfo or a given-up onConnectTimeout resets it, and
     * a timeout in that time skips the silent connect.
     */
    public void onUnknownResult() {
        this.stopHeartBeat();
        if (this.connectState == 0) {
            this.connectState = 2;
        }
        this.dismissDialogLater();
    }

    /**
     * Fills the dialog ShowDialogTask has just put in reconnectDialog: the access-point variant
     * offers a network check, the retry variant shows the attempt count with a cancel button. The
     * cancel callback gets ConfirmClickListener and the confirm callback CancelClickListener, both
     * with the same flag.
     */
    void showReconnectDialog(Activity activity, boolean showAccessPointFailure) {
        if (showAccessPointFailure) {
            this.reconnectDialog.setTitle(R.string.link_main_server_connect_accesspoint_fail_title);
            this.reconnectDialog.setMessage(activity.getString(R.string.link_connecting_fail_alert_msg));
            this.reconnectDialog.setConfirmText(R.string.link_network_check);
        } else {
            this.reconnectDialog.setTitle(R.string.link_network_error);
            this.reconnectDialog.setMessage(activity.getString(R.string.link_connecting_count_msg, new Object[]{Integer.valueOf(this.retryCount)}));
            this.reconnectDialog.setConfirmText(R.string.link_common_cancel);
        }
        this.reconnectDialog.setCancelListener(new ConfirmClickListener(this, showAccessPointFailure));
        this.reconnectDialog.setConfirmListener(new CancelClickListener(this, showAccessPointFailure));
        this.reconnectDialog.setCanceledOnTouchOutside(false);
        this.reconnectDialog.setCancelable(true);
        this.reconnectDialog.setOnDismissListener(new DialogDismissListener(this));
    }

    /**
     * Callers such as the heartbeat timer run off the UI thread, so the dialog work is posted to
     * it.
     */
    private void showDialogOnUi(Activity activity, boolean showAccessPointFailure) {
        activity.runOnUiThread(new ShowDialogTask(this, activity, showAccessPointFailure));
    }

    /**
     * Serves both buttons; byConfirm carries the dialog's access-point flag. For that dialog,
     * network true posts the sticky cancel event and false a network-check event. For the retry
     * dialog it also logs the disconnect condition and an exit label. Both paths reset the
     * connection and cancel pending connects.
     */
    void handleReconnectCancel(boolean byConfirm, boolean network) {
        if (byConfirm) {
            if (network) {
                EventBus.getDefault().postSticky(VerifyEvent.onReconnectCancel);
            } else {
                EventBus.getDefault().post(NetworkCheckEvent.SHOW_CHECK_NETWORK);
                EventTracker.onEvent(RemoteControlBaseApplication.getApplicationContext(), "newevent3020_reconnect", "跳转网络检测");
            }
            this.resetConnection();
            this.connectionManager.cancelPending();
        } else {
            this.reportDisconnectReason();
            EventBus.getDefault().postSticky(VerifyEvent.onReconnectCancel);
            this.connectionManager.cancelPending();
            this.resetConnection();
            StringBuffer sb = new StringBuffer("退出重连");
            switch (this.retryCount) {
                case 1: {
                    sb.append("/1");
                    break;
                }
                case 2: {
                    sb.append("/2");
                    break;
                }
                case 3: {
                    sb.append("/3");
                    break;
                }
            }
            EventTracker.onEvent(RemoteControlBaseApplication.getApplicationContext(), "newevent3020_reconnect", sb.toString());
        }
    }

    private void dismissDialogLater() {
        this.handler.post(new DismissDialogTask(this));
    }

    final void reportDisconnectReason() {
        if (this.networkHelper.isCastHotspotConnected()) {
            EventTracker.onEvent(RemoteControlBaseApplication.getApplicationContext(), "DisconnectOnHotspotCondition");
        } else {
            EventTracker.onEvent(RemoteControlBaseApplication.getApplicationContext(), "DisconnectOnWifiCondition");
        }
    }

    public static interface ConnectionListener {
    }

    class HeartBeatTask extends TimerTask implements TriggerCallback {
        private CommandManager heartBeatClient = null;
        /**
         * The window starts when the task is created, and onTrigger moves it on each remote
         * heartbeat.
         */
        private long lastReceiveMillis = System.currentTimeMillis();
        private final int timeoutMillis = 60000;

        public void onTrigger() {
            LogUtil.error("HeartBeatManager", "onReceiveRemoteHeartBeat");
            this.lastReceiveMillis = System.currentTimeMillis();
        }

        public void run() {
            long currentReceiveTime;
            // The first run registers this task as the CommandManager trigger callback, so
            // onTrigger can be called.
            if (heartBeatClient == null) {
                heartBeatClient = CommandManager.getInstance();
                heartBeatClient.setTriggerCallback(this);
            }
            long currentMillis = System.currentTimeMillis();
            LogUtil.error("HeartBeatManager", "HeartBeatTimerTask run receive millis " + currentMillis);
            if (this.lastReceiveMillis > 0L) {
                currentReceiveTime = currentMillis - this.lastReceiveMillis;
                LogUtil.error("HeartBeatManager", "HeartBeatTimerTask run receive interval " + currentReceiveTime);
                // With checks every 5000 ms, a last receipt at 0 is caught on the run at 60000
                // (interval 60000 ≥ 60000), so a silent link is noticed 60 to 65 seconds after its
                // last heartbeat.
                if (currentReceiveTime >= 60000L) {
                    LogUtil.error("HeartBeatManager", "HeartBeatTimerTask run timeout");
                    EventTracker.onEvent(RemoteControlBaseApplication.getApplicationContext(), "newevent3020_reconnect", "重连触发");
                    if (connectState == 0) {
                        LogUtil.error("HeartBeatManager", "HeartBeatTimerTask run timeout defaultConnect");
                        connectState = 1;
                        // The visible reconnect waits a full timeout, so the silent attempt can finish.
                        lastReceiveMillis = currentMillis;
                        connectDefaultServer();
                    } else {
                        // The silent connect failed or got no answer within another 60 seconds, so
                        // visible recovery starts.
                        connectState = 2;
                        reconnecting = true;
                        if (ScreenMirroringManager.getInstance().getState() == ScreenMirroringManager.ConnectionState.Connected) {
                            LogUtil.error("HeartBeatManager", "HeartBeatTimerTask run ScreenMirroring Connected");
                            ScreenMirroringManager.getInstance().onNetworkError();
                        }
                        // In the background the heartbeat only stops; a started screen gets the
                        // reconnect with dialog.
                        if (isInBackground()) {
                            LogUtil.error("HeartBeatManager", "HeartBeatTimerTask run timeout onBackGround doCancelHeartBeatTimerTask");
                            // Cancelling the Timer from its own task is allowed: this run finishes
                            // and no later run follows.
                            stopHeartBeat();
                        } else {
                            LogUtil.error("HeartBeatManager", "HeartBeatTimerTask run timeout retryConnectToLastServer");
                            startReconnect();
                        }
                    }
                    return;
                }
            }
            byte[] message = new byte[]{0};
            heartBeatClient.sendBytes(message, true);
        }
    }

}
