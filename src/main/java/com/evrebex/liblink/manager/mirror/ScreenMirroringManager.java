/*
 * Runs one screen-mirroring session from the projection grant to teardown. init() builds the
 * capture controller, startProjection() hands it the MediaProjection and a fresh ScreenDataSender,
 * and connect() sends the start command. When the sender's socket connects, onConnected() starts
 * capture at the size chosen by fluent mode, and encoded frames and onData bytes go into the
 * sender's queue. disconnect() stops the sender, capture, encoder and wake lock and drops the
 * singleton; onNetworkError() also tells the registered listener and prompts the user to
 * reconnect.
 */
package com.evrebex.liblink.manager.mirror;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.PowerManager;

import com.evrebex.liblink.DisplayHelper;
import com.evrebex.liblink.R;
import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.activities.ActiveStateProvider;
import com.evrebex.liblink.activities.ScreenMirroringActivity;
import com.evrebex.liblink.audio.AacEncoder;
import com.evrebex.liblink.callback.DataCallback;
import com.evrebex.liblink.manager.ActivityStack;
import com.evrebex.liblink.manager.mirror.capture.ScreenCaptureController;
import com.evrebex.liblink.util.CacheStore;
import com.evrebex.liblink.util.ChannelUtil;
import com.evrebex.liblink.util.EventTracker;
import com.evrebex.liblink.view.ToastHelper;
import com.evrebex.liblink.view.window.FloatingHintView;
import com.renvivex.log.loglib.LogUtil;

/**
 * 控制屏幕镜像
 */

public class ScreenMirroringManager implements DataCallback, ScreenDataSender.SenderListener {

    /**
     * disconnect() clears this field, so the next getInstance() builds a new manager that needs
     * init() before startProjection().
     */
    private static ScreenMirroringManager instance;
    /**
     * This flag makes connect() and disconnect() act once per session; onConnected() ignores
     * sender callbacks while it is false.
     */
    private boolean connected;
    private ConnectionState state = ConnectionState.Connecting;
    private ScreenDataSender.SenderListener listener;
    private PowerManager.WakeLock wakeLock;
    private ScreenCaptureController captureController;
    private MediaProjectionManager projectionManager;
    private boolean sessionReady;
    private boolean deviceReady;
    private boolean mirrorReady;
    private AacEncoder analytics;
    /**
     * True keeps the full encode size in startAdaptive; false scales it to two thirds.
     */
    private boolean fluentMode;
    private ScreenDataSender sender;
    private FloatingHintView loadingView;
    private MediaPlayer mediaPlayer;

    private ScreenMirroringManager() {
        if (ChannelUtil.isAudioEnabled()) {
            analytics = AacEncoder.getInstance();
        }
    }

    public void init() {
        captureController = new ScreenCaptureController(RemoteControlBaseApplication.getApplicationContext());
        // The cache stores the negation of fluentMode, so an unset key, read as false, turns
        // fluent mode on; setFluentMode writes the value back negated.
        fluentMode = !CacheStore.getBoolean("is_screen_mirroring_fluent", false);
    }

    public static ScreenMirroringManager getInstance() {
        if (instance == null) {
            synchronized (ScreenDataSender.class) {
                instance = new ScreenMirroringManager();
            }
        }
        return instance;
    }

    public ConnectionState getState() {
        return state;
    }

    public void startProjection(int resultCode, Intent data) {
        if (projectionManager == null) {
            projectionManager = (MediaProjectionManager) RemoteControlBaseApplication.getApplicationContext()
                    .getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        }
        // The projection is only stored here; capture starts later, from onConnected().
        MediaProjection mediaProjection = projectionManager.getMediaProjection(resultCode, data);
        captureController.setMediaProjection(mediaProjection);
        mirrorReady = false;

        // connect() dereferences sender, so startProjection() must run after init() and before
        // connect(), and again after reset() clears it.
        sender = new ScreenDataSender();
        captureController.setSender(sender);
        if (analytics != null) {
            analytics.setListener(this);
        }
    }

    public boolean isReady() {
        return captureController != null && mirrorReady;
    }

    public void setEncoderError() {
        state = ConnectionState.EncoderError;
    }

    public void setFluentMode(boolean enable){
        this.fluentMode = enable;
        CacheStore.putValue("is_screen_mirroring_fluent", !fluentMode);
        // onConnected() sets both flags, so a change made before the sender connects is only
        // stored and takes effect at connection.
        if (sessionReady && deviceReady) {
            startSmartLevel(fluentMode);
        }
    }

    public boolean isFluentMode() {
        return fluentMode;
    }

    public void setListener(ScreenDataSender.SenderListener listener) {
        this.listener = listener;
    }

    public enum ConnectionState {
        Connecting,
        Connected,
        Disconnected,
        NetworkError,
        EncoderError
    }

    public synchronized void reset() {
        // Returns to the pre-connect state without stopping capture or the sender; only the
        // loading view and sound are torn down.
        connected = false;
        state = ConnectionState.Connecting;
        sender = null;
        stopLoading();
    }

    public synchronized void connect() {
        if (!connected) {
            state = ConnectionState.Connecting;
            connected = true;
            sender.setListener(this);
            sender.sendStartCommand();
            if (analytics != null) {
                analytics.start();
            }
            if(DisplayHelper.isTeachMode()) {
                // In teach mode the screen is kept fully on until disconnect() releases the lock.
                PowerManager powerManager = (PowerManager) RemoteControlBaseApplication.getApplicationContext().getSystemService(Context.POWER_SERVICE);
                wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, this.getClass().getCanonicalName());
                wakeLock.acquire();
            }
            // The loading view and looping sound stay until stopLoading() runs from disconnect()
            // or reset(); onConnected() does not stop them.
            startLoading();
        }
    }

    public synchronized void disconnect() {
        if (connected) {
            state = ConnectionState.Disconnected;
            connected = false;

            // The listener is unset first, so the stop command and socket shutdown cannot call
            // back into this manager through the sender listener.
            sender.setListener(null);
            sender.sendStopCommand();
            sender.stop();

            captureController.stopCapture();

            instance = null;
            if (analytics != null) {
                analytics.stop();
            }
            EventTracker.onEventEnd(RemoteControlBaseApplication.getApplicationContext(), "EventScreenMirroring", null);
            if (wakeLock != null) {
                wakeLock.release();
            }
            stopLoading();
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public ConnectionState getStatus() {
        return state;
    }

    @Override
    public synchronized void onConnected() {
        if (connected) {
            state = ConnectionState.Connected;
            deviceReady = true;
            sessionReady = true;
            startSmartLevel(fluentMode);
            if (listener != null) {
                listener.onConnected();
            }
            EventTracker.onEventBegin("EventScreenMirroring");
        }
    }

    @Override
    public void onDisconnected() {
        // disconnect() runs first, so the state is already Disconnected and resources are released
        // before the outside listener hears of it.
        disconnect();

        if (listener != null) {
            listener.onDisconnected();
        }
        EventTracker.onEventEnd(RemoteControlBaseApplication.getApplicationContext(), "EventScreenMirroring", null);
    }

    /**
     * Shows a reconnect dialog when a non-mirroring ActiveStateProvider screen is started and
     * user info exists; otherwise a toast, skipped when a started mirroring screen is on top.
     */
    private void showReconnectPrompt() {
        Activity activity = ActivityStack.getInstance().getCurrentActivity();
        boolean isLinkScreen = activity != null && activity instanceof ActiveStateProvider && !(activity instanceof ScreenMirroringActivity);
        boolean isStarted = isLinkScreen && !((ActiveStateProvider) activity).isStopped();
        boolean hasUser = isStarted && RemoteControlBaseApplication.getApp().getUserInfo() != null;

        if (isLinkScreen && isStarted && hasUser) {
            showDisconnectDialog(activity);
        } else {
            if (activity != null && activity instanceof ScreenMirroringActivity && !((ScreenMirroringActivity) activity).isStopped()) {
                return;
            }
            ToastHelper.showToastRes(RemoteControlBaseApplication.getApplicationContext(), R.string.link_screen_mirroring_disconnect_toast);
        }
    }

    @Override
    public void onNetworkError(){
        LogUtil.error("ScreenMirroringManager", "onScreenTransmitError");
        // disconnect() sets Disconnected, so NetworkError is assigned afterwards and becomes the
        // state left visible.
        disconnect();

        state = ConnectionState.NetworkError;
        if (listener != null) {
            listener.onNetworkError();
        }
        showReconnectPrompt();
        EventTracker.onEventEnd(RemoteControlBaseApplication.getApplicationContext(), "EventScreenMirroring", null);
    }

    @Override
    public void onQueueEmpty() {
    }

    private void showDisconnectDialog(final Activity activity) {
        // onNetworkError runs on the sender thread, so the dialog is built on the activity's UI
        // thread.
        activity.runOnUiThread(new DisconnectDialogRunnable(this, activity));
    }

    @Override
    public void onData(byte[] data) {
        // sender is null after reset() until startProjection() runs again.
        sender.enqueue(data);
    }

    private void startSmartLevel(boolean fluent) {
        // Each call restarts capture at a new size; an existing recorder is resized or rebound
        // rather than recreated.
        captureController.startAdaptive(fluent);
    }

    public void updateFluentMode() {
        if(deviceReady && sessionReady) {
            // Re-reads the negated cache value, so a setting written elsewhere is applied once the
            // session is connected.
            this.fluentMode = !CacheStore.getBoolean("is_screen_mirroring_fluent", false);
            startSmartLevel(fluentMode);
        }
    }

    /**
     * The player is only created when none exists yet, so the loading sound plays once per start.
     */
    private void startLoading() {
        if(loadingView == null) {
            loadingView = new FloatingHintView(RemoteControlBaseApplication.getApplicationContext());
        }
        loadingView.show();
        if(mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(RemoteControlBaseApplication.getApplicationContext(), R.raw.renvivex);
            if (mediaPlayer != null) {
                mediaPlayer.setLooping(true);
                LogUtil.debug("ScreenMirroringManager", "start media player");
                mediaPlayer.start();
            }
        }
    }

    private void stopLoading() {
        if(loadingView != null) {
            loadingView.hide();
            // The view is dropped here, so the next startLoading() builds a new one.
            loadingView = null;
        }
        if(mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            LogUtil.debug("ScreenMirroringManager", "release media player");
        }
    }

}
