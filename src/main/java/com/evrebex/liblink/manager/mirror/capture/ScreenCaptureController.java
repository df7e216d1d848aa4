/*
 * Records the screen through a MediaProjection and streams the encoder output into a
 * ScreenDataSender. startAdaptive picks an encode size from the display and calls startCapture,
 * which creates and starts a ScreenRecorder the first time and later resizes or rebinds it.
 * Encoder callbacks copy each output buffer into the sender's queue, draw timing feeds
 * BitrateAdjuster, and the adjuster's bitrate changes are written back into the recorder.
 * createRecorder uses the projection and onFrame uses the sender, so both setters must be called
 * before capture starts.
 */
package com.evrebex.liblink.manager.mirror.capture;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.util.Log;

import com.evrebex.liblink.manager.mirror.ScreenDataSender;
import com.renvivex.libscreencamera.CameraException;
import com.renvivex.libscreencamera.callback.RecordListener;
import com.renvivex.libscreencamera.pipeline.TextureRenderer;
import com.renvivex.libscreencamera.pipeline.VideoEncoder;
import com.renvivex.libscreencamera.screen.ScreenRecorder;
import com.renvivex.log.loglib.LogUtil;

import java.util.HashMap;

/**
 * 控制屏幕录制
 */
public class ScreenCaptureController implements BitrateAdjuster.BitrateListener, MirrorStates,
        VideoEncoder.SizeListener, TextureRenderer.DrawListener, RecordListener {

    private static final String TAG = ScreenCaptureController.class.getSimpleName();
    private StateListener stateListener;
    /**
     * startCapture sets this to Connecting, and ConfigChangeReceiver reads it directly.
     */
    MirrorState state = MirrorState.Unknow;
    private ScreenRecorder screenRecorder;
    private BitrateAdjuster bitrateAdjuster;
    private MediaProjection mediaProjection;
    private BroadcastReceiver configReceiver = new ConfigChangeReceiver(this);
    private long lastFrameTime;
    private Context context;
    /**
     * Holds the current encode size; changeResolution compares against it and stopCapture zeroes
     * it.
     */
    private int width;
    private int height;
    private ScreenDataSender sender;

    public ScreenCaptureController(Context context) {
        this.context = context;
        bitrateAdjuster = new BitrateAdjuster(this);
    }

    public void setSender(ScreenDataSender sender) {
        this.sender = sender;
    }

    public void setMediaProjection(MediaProjection mediaProjection) {
        this.mediaProjection = mediaProjection;
    }

    public void startCapture(int encodeWidth, int encodeHeight) {
        // 注册分辨率改变广播
        try {
            context.registerReceiver(configReceiver, new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED));
        }catch (Exception e) {
            LogUtil.errorWithThrowable(TAG, "", e);
        }

        // 开始录制屏幕
        state = MirrorState.Connecting;
        notifyState();
        // Each later call, for example after a fluent-mode change, keeps the recorder and goes
        // through changeResolution.
        if (screenRecorder == null) {
            createRecorder(encodeWidth, encodeHeight);
            if (screenRecorder != null) {
                screenRecorder.startCapture();
            }
        } else {
            changeResolution(encodeWidth, encodeHeight);
        }
    }

    /**
     * If the recorder cannot be created, screenRecorder stays null and startCapture() then
     * skips starting it.
     */
    private synchronized void createRecorder(int encodeWidth, int encodeHeight) {
        Log.d(TAG,"initScreenRecorder");
        try {
            screenRecorder = new ScreenRecorder(
                    mediaProjection,
                    DisplaySizeHelper.getDisplaySize(context).x,
                    DisplaySizeHelper.getDisplaySize(context).y,
                    encodeWidth,
                    encodeHeight
            );
            screenRecorder.setListener((RecordListener)this);
            screenRecorder.setCallbacks((TextureRenderer.DrawListener)this);
            screenRecorder.setSizeListener((VideoEncoder.SizeListener)this);
            // The size is recorded only after the recorder is built, so a failed build leaves the
            // previous size in place.
            width = encodeWidth;
            height = encodeHeight;
        } catch (CameraException e) {
            Log.e(TAG,"initScreenRecorder: " + e.getMessage());
            e.printStackTrace();
        }
    }

    private synchronized void changeResolution(int encodeWidth, int encodeHeight) {
        Log.d(TAG,"changeResolution: "+encodeWidth);
        if (screenRecorder == null) {
            Log.d(TAG,"changeResolution mScreenRecorder is null to return");
            return;
        }
        if (encodeWidth != width || encodeHeight != height) {
            width = encodeWidth;
            height = encodeHeight;
            applyResolution(encodeWidth, encodeHeight);
        } else {
            Log.d(TAG,"changeResolution return");
            screenRecorder.rebindEncoder();
        }
    }

    private void applyResolution(int encodeWidth, int encodeHeight) {
        screenRecorder.resize(encodeWidth, encodeHeight);
        screenRecorder.rebindEncoder();
    }

    public void stopCapture() {
        Log.d(TAG,"stopMirror");
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException, for
            // instance when stopCapture runs without a prior startCapture; the error is only
            // logged.
            context.unregisterReceiver(configReceiver);
        }catch (Exception e) {
            LogUtil.errorWithThrowable(TAG, "", e);
        }

        // When no recorder exists, the projection is stopped directly instead.
        if (screenRecorder != null) {
            screenRecorder.release();
            screenRecorder = null;
        }
        else if (mediaProjection != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mediaProjection.stop();
            }
            mediaProjection = null;
        }
        width = 0;
        height = 0;
        // Cancels pending adjust ticks; a later onSizeChanged starts them again.
        bitrateAdjuster.stop();
        notifyState();
    }

    public void startAdaptive(boolean need) {
        float factor = 1.0F;
        int displayWidth = DisplaySizeHelper.getDisplaySize(context).x;
        int displayHeight = DisplaySizeHelper.getDisplaySize(context).y;
        // 只缩小不放大，最大1920x1080
        factor = 1920.0F / displayWidth > 1.0F ? factor : 1920.0F / displayWidth;
        // Example for a 2560x1440 display: 1920/2560 gives 0.75, and 1080/1440 = 0.75 is not below
        // that, so the size is 1920x1080; a 1280x720 display keeps factor 1.0.
        factor = 1080.0F / displayHeight > factor ? factor : 1080.0F / displayHeight;
        int encodeWidth = (int)((float) displayWidth * factor);
        int encodeHeight = (int)(factor * (float) displayHeight);
        // need false takes two thirds with integer division: 1920x1080 becomes 1280x720, and
        // 1280x720 becomes 853x480.
        if (!need) {
            encodeWidth = encodeWidth * 2 / 3;
            encodeHeight = encodeHeight * 2 / 3;
        }
        startCapture(encodeWidth, encodeHeight);
    }

    public void setEncodeSize(int encodeWidth, int encodeHeight) {
        if (screenRecorder != null) {
            screenRecorder.changeRotation(encodeWidth, encodeHeight);
        }
    }

    private void notifyState() {
        if(stateListener != null) {
            stateListener.onStateChanged(state);
        }
    }

    @Override
    public void onFrame(byte[] buffer, int size) {
        if (buffer != null) {
            //byte 数组拷贝，防止编码器进行数据循环使用
            byte[] buffe2r = new byte[size];
            System.arraycopy(buffer, 0, buffe2r, 0, size);
            // Each copy becomes one length-prefixed message on the sender's socket.
            sender.enqueue(buffe2r);
            Log.e(TAG, "onSpsPps");
        }
    }

    @Override
    public void onConfigFrame(byte[] buffer, int size) {
        if (buffer != null) {
            //byte 数组拷贝，防止编码器进行数据循环使用
            byte[] buffe2r = new byte[size];
            System.arraycopy(buffer, 0, buffe2r, 0, size);
            sender.enqueue(buffe2r);
        }
    }

    @Override
    public void onError(int code, String message) {
        Log.e(TAG, "onError");
    }

    @Override
    public void onBeforeDraw() {
        // Starts timing this draw and counts the frame as sent.
        lastFrameTime = System.currentTimeMillis();
        bitrateAdjuster.onFrameSent();
    }

    @Override
    public void onAfterDraw() {
        // A draw that takes more than 40 ms, for example 55 ms, also counts as dropped, and
        // onFrameDropped adds it to the sent total a second time.
        if (System.currentTimeMillis() - lastFrameTime > 40) {
            bitrateAdjuster.onFrameDropped();
            lastFrameTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onSizeChanged(int width, int height) {
        Log.i(TAG, "onEncoderStart: "+width+", "+height);
        // The target is three per pixel: 1280x720 gives 2,764,800.
        bitrateAdjuster.setTargetBitrate(width * height * 3);
        // Restarting clears the counters and begins a fresh one-second cycle for the new encoder.
        bitrateAdjuster.start();
    }

    @Override
    public void onBitrateChanged(int bitrate) {
        Log.i(TAG, "onBitrateShouldChange: "+bitrate);
        try {
            HashMap<String, Integer> params = new HashMap<String, Integer>();
            params.put("bitrate", bitrate);
            // The new bitrate takes effect through the metadata map and an encoder rebind;
            // restarting the adjuster then measures the new rate from zero counts.
            screenRecorder.setMetadata(params);
            screenRecorder.rebindEncoder();
            bitrateAdjuster.start();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

}
