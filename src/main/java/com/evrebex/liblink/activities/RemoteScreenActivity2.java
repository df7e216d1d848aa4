/*
 * Base activity for the full-screen remote view. It decodes a remote stream through H264JNI, draws
 * it in RemoteScreenView and talks to the remote side through ControlSender. Stream callbacks post
 * messages to a RemoteScreenHandler on the main thread. That handler shows or hides the loading
 * dialog, sizes the view and runs the retry and timeout chain. Lifecycle methods arm and disarm
 * this chain: onStart requests or starts the stream and sets a timeout, onFinish cancels it once
 * the stream is up, and onStop drops pending timeouts and pauses the stream unless the activity is
 * quitting.
 */
package com.evrebex.liblink.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.evrebex.liblink.DisplayHelper;
import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.callback.StepListener;
import com.evrebex.liblink.callback.TransferListener;
import com.evrebex.liblink.jni.H264JNI;
import com.evrebex.liblink.manager.ControlSender;
import com.evrebex.liblink.manager.FileTransferManager;
import com.evrebex.liblink.manager.HeartBeatManager;
import com.evrebex.liblink.model.RemoteDevice;
import com.evrebex.liblink.screen.ScreenManager;
import com.evrebex.liblink.screen.ScreenStreamer;
import com.evrebex.liblink.util.EventTracker;
import com.renvivex.log.loglib.LogUtil;
import com.evrebex.liblink.util.NetworkUtils;
import com.evrebex.liblink.view.ToastHelper;
import com.evrebex.liblink.view.control.RemoteScreenView;

import java.util.LinkedList;
import java.util.Map;

@SuppressLint({"NewApi", "HandlerLeak"})
public abstract class RemoteScreenActivity2 extends BaseLinkActivity implements TransferListener,
        StepListener, ScreenStreamer.StopListener, ScreenManager.StreamControl {
    private final String logTag = "RemoteScreenActivity";

    //超过一定时间没有得到分辨率后重连
    private final int msgStart = 0x01;
    // These codes are matched by RemoteScreenHandler as literal values, so 0x10 and 0x11 arrive
    // there as cases 16 and 17. Any change here must be mirrored in that handler.
    private final int msgResolutionTimeout = 0x02;
    private final int msgFailed = 0x04;
    private final int msgStop = 0x05;
    private final int msgDelay = 0x06;
    private final int msgFrameRate = 0x07;
    private final int msgReserved = 0x08;
    private final int msgConnectTimeout = 0x09;
    private final int msgRetry = 0x10;
    private final int msgRetryLoop = 0x11;
    //连接超时时长
    private final int resolutionTimeoutMs = 6 * 1000;
    // 15 s is used after a fresh start or a stream-loss report. The 30 s value below is used on
    // resume or reconnect. The handler's retry path hard-codes the same 15 s.
    private final int connectTimeoutMs = 15 * 1000;
    private final int retryDelayMs = 5 * 1000;
    // Number of delay samples kept in delayHistory for the running average computed in onError.
    public final int maxSamples = 10;
    private final int extendedTimeoutMs = 30 * 1000;
    Context context = this;
    // Set once a stream start has been issued. onStart then treats the next entry as a return and
    // allows 30 s instead of 15 s.
    public boolean reconnecting = false;
    //是否已暂停
    boolean paused = true;
    private LinkedList<Integer> delayHistory = new LinkedList<Integer>();
    private int delaySum = 0;
    private int averageDelay = 0;
    //是否在加载远程画面
    boolean loading = false;
    // Stays true until the first onFinish or start() callback. While it is set, clear() ignores
    // stream-loss reports.
    private boolean waitingForStream = true;

    RemoteScreenView controlView;
    private ScreenManager screenManager;
    private H264JNI decoder;
    ControlSender controlSender;
    private boolean finishing = false;
    // Delay before the retry message that start() schedules after a timeout callback.
    private final int reconnectDelayMs = 8000;
    // The Handler is created during construction of the activity, so its messages run on the main
    // thread's looper.
    Handler handler = new RemoteScreenHandler(this);

    @Override
    protected void onPreCreate() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int temp;
        // Swaps the cached display size so that width is the longer side before the landscape
        // layout is built; for example, 1080×1920 becomes 1920×1080.
        if (DisplayHelper.screenWidth < DisplayHelper.screenHeight) {
            temp = DisplayHelper.screenWidth;
            DisplayHelper.screenWidth = DisplayHelper.screenHeight;
            DisplayHelper.screenHeight = temp;
        }
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // Creates screenManager, controlView and controlSender; this must run before the
        // restore and setContentView below.
        initManagers();
        // After recreation, the saved RemoteDevice is put back into the application, sent to the
        // remote side again and the heartbeat restarted, all before streaming starts.
        if (savedInstanceState != null) {
            RemoteDevice user = (RemoteDevice) savedInstanceState
                    .getSerializable("RemoteScreenActivity");
            if (user != null) {
                RemoteControlBaseApplication.getApp().setUserInfo(user);
                controlSender.sendUserInfo(user);
                HeartBeatManager.getInstance().startHeartBeat();
            }
        }
        decoder = H264JNI.getInstance("remote_screen");
        setContentView(controlView);
        screenManager.startStreaming();

    }

    private void initManagers() {
        screenManager = ScreenManager.getInstance();
        controlView = new RemoteScreenView(this);
        controlSender = new ControlSender();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While a floating view is shown, every key is consumed and no other handling runs.
        if (controlView.hasFloatView()) {
            return true;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DEL:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Delete on key-down returns whatever dismissKeyboard reports. Other actions
                    // fall through to the default handling.
                    return controlView.dismissKeyboard(false);
                }
                break;
            case KeyEvent.KEYCODE_BACK:
                // Back goes to the view first, and the activity quits only if the view declines
                // it. Back is always consumed.
                if (!controlView.onBackPressed()) {
                    quitScreen();
                }
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    // Sets finishing before stopStream so that onStop does not pause a stream that is already
    // being stopped, and then finishes.
    private void quitScreen() {

        loading = false;
        controlSender.removeListener(this);
        finishing = true;
        screenManager.stopStream(this);
        EventTracker.onEvent(this, "RemoteScreenEnd");
        EventTracker.onEvent(this, "EventRemoteScreen", (Map) null);
        finish();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        controlView.resetTool();
    }

    @Override
    protected void onStart() {
        controlView.start();
        controlSender.addListener(this);

        // Mode 0 means no resolution is known yet. The remote side is asked to restart the stream
        // and gets 6 s to report the resolution through onProgress, which removes this timeout.
        if (DisplayHelper.displayMode == 0) {
            controlSender.requestStreamRestart();
            handler.sendEmptyMessageDelayed(msgResolutionTimeout, resolutionTimeoutMs);
        } else {
            // The stream is not running. A first entry starts it with the 15 s timeout; a later
            // entry, with reconnecting set, shows loading and allows 30 s.
            if (screenManager.active == false) {
                if (reconnecting == false) {
                    startStreaming(DisplayHelper.displayMode, DisplayHelper.orientation);
                    handler.sendEmptyMessageDelayed(msgConnectTimeout, connectTimeoutMs);
                } else {
                    controlView.showDialog();
                    loading = true;
                    screenManager.startStreaming();
                    handler.sendEmptyMessageDelayed(msgConnectTimeout, extendedTimeoutMs);
                }
            } else {
                // The stream thread is still active, so it is resumed rather than restarted, with
                // the view resized and a 30 s timeout.
                LogUtil.error(logTag, "back from other modes ,but the thread is still running");
                reconnecting = true;
                controlView.setSize(DisplayHelper.displayMode, DisplayHelper.orientation);
                controlView.showDialog();
                screenManager.resume();
                loading = true;
                handler.sendEmptyMessageDelayed(msgConnectTimeout, extendedTimeoutMs);
            }
        }
        // The current file transfer is paused while this screen is shown and resumed again in
        // onStop.
        FileTransferManager.getInstance().pauseCurrentTask();
        EventTracker.onEvent(this, logTag);
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // Without a network, the stream is stopped and the activity finishes. finishing keeps
        // onStop from pausing the stream.
        if (!NetworkUtils.isNetworkConnected(this)) {
            finishing = true;
            screenManager.stopStream(this);
            finish();
        }
        if (controlView != null) {
            controlView.resume();
        }
        // Streamer and stats callbacks are registered only between onResume and onPause.
        screenManager.setStreamer(this);
        screenManager.setStatsListener(this);
        decoder.resume2();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("RemoteScreenActivity", RemoteControlBaseApplication.getApp()
                .getUserInfo());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        paused = true;
        if (controlView != null) {
            controlView.pause();
            controlView.hideDialog();
        }
        screenManager.setStreamer(null);
        screenManager.setStatsListener(null);
        loading = false;
        decoder.pause2();
        super.onPause();
    }

    @Override
    protected void onStop() {
        LogUtil.error(logTag, "onStop");
        if (controlView != null) {
            controlView.stop();
        }
        // A quitting activity has already stopped the stream, so only a backgrounded one pauses it
        // here.
        if (!finishing) {
            screenManager.pause();
        }
        controlSender.removeListener(this);
        // Pending timeouts and the retry are removed so they cannot fire while the activity is
        // hidden.
        handler.removeMessages(msgResolutionTimeout);
        handler.removeMessages(msgConnectTimeout);
        handler.removeMessages(msgRetry);
        for (int i = 0; i < msgRetryLoop; i++) {
            handler.removeMessages(0);
        }
        loading = false;
        FileTransferManager.getInstance().resumeCurrentTask();
        ToastHelper.cancelToast();
        super.onStop();
    }

    @Override
    public void finish() {
        // Releases the screen manager and resets the view before the base finish. Every call to
        // finish() passes through here.
        screenManager.release();
        controlView.reset();
        super.finish();
    }

    @Override
    public void stopDecoder() {
        decoder.release();
    }

    @Override
    public void onProgress(int displayMode, int orientation) {
        // A resolution report arrived, so the 6 s timeout is cancelled. If mode or orientation is
        // zero, the restart is requested again. Otherwise both values are cached in DisplayHelper
        // and streaming starts with a 30 s timeout.
        handler.removeMessages(msgResolutionTimeout);
        if (displayMode == 0 || orientation == 0) {
            controlSender.requestStreamRestart();
        } else {
            DisplayHelper.displayMode = displayMode;
            DisplayHelper.orientation = orientation;
            startStreaming(displayMode, orientation);
            handler.sendEmptyMessageDelayed(msgConnectTimeout, extendedTimeoutMs);
        }
    }

    private void startStreaming(int displayMode, int orientation) {
        // The view size is taken from DisplayHelper when msgStart is handled, not from these
        // arguments; both callers have those fields set beforehand.
        reconnecting = true;
        handler.sendEmptyMessage(msgStart);
        screenManager.startStreaming();
    }

    @Override
    public void clear() {
        // Stream-loss reports are ignored while paused, before the first stream callback, or while
        // quitting.
        if (paused || waitingForStream || finishing) {
            return;
        }
        // Shows the loading dialog, sends a stream stop and a start request, and arms a 15 s
        // timeout.
        handler.sendEmptyMessage(msgFailed);
        controlSender.requestStreamStop();
        controlSender.requestStreamStart();
        handler.sendEmptyMessageDelayed(msgConnectTimeout, connectTimeoutMs);
    }

    @Override
    public void onError(String data) {
        // Keeps a sliding window of the last 10 delay values and posts their integer average. For
        // example, with 10 samples summing 500, a new 70 that evicts a 40 gives 530 / 10 = 53. A
        // non-numeric string makes parseInt throw.
        Integer delay = Integer.parseInt(data.trim());
        while (delayHistory.size() >= maxSamples) {
            Integer first = delayHistory.remove(0);
            delaySum -= first;
        }
        delayHistory.add(delay);
        delaySum += delay;
        LogUtil.debug(logTag, "size:" + delayHistory.size());
        averageDelay = delaySum / delayHistory.size();
        Message message = new Message();
        message.what = msgDelay;
        message.obj = averageDelay;
        handler.sendMessage(message);
    }

    @Override
    public void onFileName(String data) {
        controlSender.sendTimestamp(data);
    }

    @Override
    public void onFinish() {
        // The stream is up, so the retry loop, the connect timeout and the pending retry are
        // cancelled, and msgStop hides the loading dialog.
        waitingForStream = false;
        handler.removeMessages(msgRetryLoop);
        handler.removeMessages(msgConnectTimeout);
        handler.removeMessages(msgRetry);
        handler.sendEmptyMessage(msgStop);
    }

    @Override
    public void onProgress(float data) {
        // The value is handed to the main thread, where the handler truncates it to an int and
        // sends it as the bitrate.
        Message message = new Message();
        message.what = msgFrameRate;
        message.obj = data;
        handler.sendMessage(message);
    }

    @Override
    public void onStep(int data) {
        String text = String.valueOf(data);
        controlSender.sendFps(text);
    }

    @Override
    public void start() {
        // A timeout callback while paused is ignored. Otherwise loading is shown and a retry is
        // scheduled after 8 s, which starts the handler's retry loop.
        if (paused) {
            return;
        }
        waitingForStream = false;
        handler.sendEmptyMessage(msgFailed);
        handler.sendEmptyMessageDelayed(msgRetry, reconnectDelayMs);
        EventTracker.onEvent(this, logTag, "onConnectionTimeOut....");
    }

    @Override
    public void onStateChanged(int state) {

    }

    // Receives RemoteScreenEvent values from the view. QUIT ends the screen the same way Back
    // does, and every other value is ignored.
    public void onEventMainThread(RemoteScreenView.RemoteScreenEvent event) {
        switch (event) {
            case QUIT:
                quitScreen();
                break;
            default:
                break;
        }
    }
}
