package com.renvivex.libscreencamera.pipeline;

import android.os.Handler;

import com.renvivex.libscreencamera.callback.RecordListener;
import com.renvivex.libscreencamera.log.LogDispatcher;
import com.renvivex.libscreencamera.model.Size;

import java.util.HashMap;

/**
 * Base class for the recorder.
 * <p/>
 * It employs a {@link TextureRenderer} to render all input frames and encodes them by a
 * {@link VideoEncoder}.
 */
public abstract class BaseRecorder implements VideoEncoder.EncoderListener, TextureRenderer.DrawListener, TextureRenderer.RendererListener {
    /**
     * The tag carries the full package prefix so log sinks can tell this library's messages apart.
     */
    private static final String TAG = "com.renvivex.libscreencamera." + BaseRecorder.class.getSimpleName();
    /**
     * Set by onEncoderStopped once the encoder has finished; onStarted reads it to decide whether the
     * renderer should stop instead of keep drawing.
     */
    private boolean videoFinished;

    protected VideoEncoder mediaEncoder;
    protected TextureRenderer encoder;
    protected RecordListener listener;
    protected VideoEncoder.SizeListener sizeListener;
    protected TextureRenderer.DrawListener callbacks;

    /**
     * Create a {@link VideoEncoder} with the given parameters.
     * @param fSize Size of the input frames.
     * @param sourceSize source size of the video.
     * @param maxDim Dim of the output video.
     * @param metadata metadata of the video.
     * @return The Video Encoder.
     */
    protected VideoEncoder createMediaEncoder(Size fSize, Size sourceSize, int maxDim, HashMap<String, Integer> metadata) {
        // The recorder registers itself as the encoder listener, so encoder frames, errors and
        // stop events arrive through the callbacks below.
        VideoEncoder mediaEncoder = new VideoEncoder.Builder()
                .withSourceSize(fSize)
                .withInputSize(sourceSize)
                .withMaxDimension(maxDim)
                .withExtraParams(metadata)
                .withListener(this)
                .build();
        return mediaEncoder;
    }

    /**
     * Create a {@link TextureRenderer} with input size parameters.
     * @param width width of the input size.
     * @param height height of the input size.
     * @return texture renderer created.
     */
    protected TextureRenderer createSurfaceEncoder(int width, int height) {
        LogDispatcher.dispatch(TAG, "encoder size: " + width + ", " + height);
        // Each new renderer starts a fresh recording, so a finish flag left over from an earlier
        // one must not stop it at once.
        videoFinished = false;
        return new TextureRenderer(null, 0, width, height);
    }

    /**
     * Start encoding the frames.
     */
    protected void startMediaEncoder() {
        // It does nothing until mediaEncoder has been assigned.
        if(mediaEncoder != null) mediaEncoder.startEncoding();
    }

    /**
     * Notify error to the listener.
     * @param code The error code.
     * @param msg The error message.
     */
    protected void notifyError(int code, String msg) {
        if (listener != null) {
            listener.onError(code, msg);
        }
    }

    /**
     * Notify the frame resize event to the listener.
     */
    protected void notifyEncoderSize() {
        if(mediaEncoder != null && sizeListener != null) {
            // getEncodedSize is read twice, so width and height could come from different sizes if
            // the encoder resizes in between.
            sizeListener.onSizeChanged(mediaEncoder.getEncodedSize().width, mediaEncoder.getEncodedSize().height);
        }
    }

    /**
     * Set the frame resize event listener.
     * @param lis the resize listener.
     */
    public void setSizeListener(VideoEncoder.SizeListener lis) {
        sizeListener = lis;
        // A listener set after the encoder exists is told the current size straight away rather
        // than waiting for the next change.
        notifyEncoderSize();
    }

    /**
     * Set the listener.
     * @param listener the listener
     */
    public void setListener(RecordListener listener) {
        this.listener = listener;
    }

    /**
     * Set the draw listener
     * @param callbacks draw listener got set.
     */
    public void setCallbacks(TextureRenderer.DrawListener callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Set the metadata for the video.
     * @param metadata The metadata
     */
    public void setMetadata(HashMap<String, Integer> metadata) {
        if(mediaEncoder != null) {
            mediaEncoder.setExtraParams(metadata);
        }
    }

    /**
     * Resize the input size of the video encoder.
     * @param width new Width
     * @param height new Height
     */
    public void resize(int width, int height) {
        if(mediaEncoder != null) {
            mediaEncoder.setInputSize(width, height);
        }
    }

    /**
     * Start the capture by running the renderer on its own thread.
     */
    public void startCapture() {
        // The renderer runs on a new thread on every call, so calling this twice starts two
        // threads over the same renderer.
        new Thread(encoder, TAG + "capture").start();
    }

    /**
     * Ask the encoder to finish recording, then request another render after a short delay.
     */
    public void finishRecording() {
        if (mediaEncoder != null) {
            // Flush first so the encoder can reach its finished state; the delayed render then
            // lets onStarted see videoFinished and stop the renderer.
            mediaEncoder.requestFlush();
            // The Handler binds to the calling thread's looper, so this must be called from a
            // thread that has one, such as the main thread.
            new Handler().postDelayed(new EncoderStarter(this), 300L);
        }
    }

    /**
     * Release this video encoder and all its resource.
     */
    public void release() {
        // Listeners are cleared first so no callback reaches the caller while the encoder and
        // renderer are shutting down.
        listener = null;
        callbacks = null;
        if(mediaEncoder != null)
            mediaEncoder.requestStop();
        if(encoder != null)
            encoder.h();
    }

    // ------------------------------- CallBacks ---------------------------------
    /**
     * Called when the encoder captures a key frame.
     * @param data Frame data buffer
     * @param size Frame size
     */
    @Override
    public void onKeyFrame(byte[] data, int size) {
        // Key frames are passed to the listener's onFrame, not to a differently named method.
        if (listener != null) {
            listener.onFrame(data, size);
        }
    }

    /**
     * Called when the encoder outputs a configuration frame.
     * @param data Frame data buffer
     * @param size Frame size
     */
    @Override
    public void onFrame(byte[] data, int size) {
        // The encoder's onFrame carries configuration data and is routed to onConfigFrame; keep
        // this mapping if either name changes.
        if (listener != null) {
            listener.onConfigFrame(data, size);
        }
    }

    /**
     * Called when an error has occurred, notify the listener.
     * @param code the error code
     * @param msg The error message
     */
    @Override
    public void onEncoderError(int code, String msg) {
        if (listener != null) {
            listener.onError(code, msg);
        }
    }

    /**
     * Called when the recording has been finished, the flow is not stopped at the moment.
     */
    @Override
    public void onEncoderStopped() {
        LogDispatcher.dispatch(TAG, "Video record finished");
        // Only records the finish; the renderer is stopped later, in onStarted, after
        // finishRecording asks for another render.
        videoFinished = true;
    }

    /**
     * Called when the {@link TextureRenderer} thread started to working.
     */
    @Override
    public void onStarted() {
        LogDispatcher.dispatch(TAG, "on task start: " + videoFinished  + ", " + (encoder != null));
        // Stopping here only happens once the encoder has reported its finish; on a normal start
        // the renderer keeps running.
        if (videoFinished && encoder != null) {
            encoder.h();
            onStopped();
        }
    }

    /**
     * Called when the {@link TextureRenderer} thread stopped.
     */
    @Override
    public void onStopped() {

    }

    /**
     * Called when the some error occurred, notify the listener.
     * @param error Error code.
     * @param msg the error message
     */
    @Override
    public void onError(int error, String msg) {
        if (listener != null) {
            listener.onError(error, msg);
        }
    }

    /**
     * Called before drawing a frame
     */
    @Override
    public void onBeforeDraw() {
        if(callbacks != null) {
            callbacks.onBeforeDraw();
        }
    }

    /**
     * Called when after a frame drawing finished.
     */
    @Override
    public void onAfterDraw() {
        if(callbacks != null) {
            callbacks.onAfterDraw();
        }
    }
}
