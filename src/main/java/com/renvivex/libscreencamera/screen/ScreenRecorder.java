package com.renvivex.libscreencamera.screen;

import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import com.renvivex.libscreencamera.CameraException;
import com.renvivex.libscreencamera.log.LogDispatcher;
import com.renvivex.libscreencamera.model.RecordState;
import com.renvivex.libscreencamera.model.Size;
import com.renvivex.libscreencamera.pipeline.BaseRecorder;

import java.util.HashMap;

/**
 * Wrapper class for handling screen capture through a {@link MediaProjection} for the purpose
 * of recording.
 */
public class ScreenRecorder extends BaseRecorder {
    private static final String TAG = "com.renvivex.libscreencamera." + ScreenRecorder.class.getSimpleName();
    private HandlerThread handlerThread;
    private Handler handler;

    private VirtualDisplay virtualDisplay;
    private MediaProjection projection;
    private Surface surface;

    private RecordState recordState;

    /**
     * Constructor for ScreenRecorder
     *
     * @param projection    Projection granted by the system to an app.
     * @param sourceSizeX   Source width.
     * @param sourceSizeY   Source height.
     * @param screenWidth   Screen width.
     * @param screenHeight  Screen height.
     * @param maxDim        Max dimension.
     * @param metadata      Metadata map.
     * @throws CameraException Camera exception
     */
    public ScreenRecorder(MediaProjection projection, int sourceSizeX, int sourceSizeY,
                          int screenWidth, int screenHeight, int maxDim,
                          HashMap<String, Integer> metadata) throws CameraException {
        LogDispatcher.dispatch(TAG, "init ScreenRecorder: " + screenWidth + ", " + screenHeight);
        this.projection = projection;
        // Virtual display callbacks run on this private thread, not on the caller's.
        handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        mediaEncoder = createMediaEncoder(new Size(sourceSizeX, sourceSizeY),
                new Size(screenWidth, screenHeight), maxDim, metadata);
        // Guards against a builder that returns null; the renderer is not created in that case.
        if (mediaEncoder == null) {
            throw new CameraException();
        }
        // The renderer is sized to the source and not the screen, so the virtual display matches
        // the frames being encoded.
        encoder = createSurfaceEncoder(sourceSizeX, sourceSizeY);
        encoder.setListener(this);
    }

    /**
     * Constructor for ScreenRecorder
     *
     * @param projection  Projection granted by the system to an app.
     * @param sourceSizeX Source width.
     * @param sourceSizeY Source height.
     * @param screenWidth Screen width.
     * @param screenHeight  Screen height.
     * @throws CameraException Camera exception
     */
    public ScreenRecorder(MediaProjection projection, int sourceSizeX, int sourceSizeY, int screenWidth,
                          int screenHeight) throws CameraException {
        // Uses a maximum dimension of 1080 when none is given.
        this(projection, sourceSizeX, sourceSizeY, screenWidth, screenHeight, 1080);
    }

    /**
     * Constructor for ScreenRecorder
     *
     * @param projection    Projection granted by the system to an app.
     * @param sourceSizeX   Source width.
     * @param sourceSizeY   Source height.
     * @param screenWidth   Screen width.
     * @param screenHeight  Screen height.
     * @param maxDim        max dimension.
     * @throws CameraException Camera exception
     */
    public ScreenRecorder(MediaProjection projection, int sourceSizeX, int sourceSizeY, int screenWidth,
                          int screenHeight, int maxDim) throws CameraException {
        this(projection, sourceSizeX, sourceSizeY, screenWidth, screenHeight, maxDim, null);
    }

    /**
     * Triggered when the orientation of the screen changed.
     * @param width the width of the screen
     * @param height the height of the screen
     */
    public void changeRotation(int width, int height) {
        LogDispatcher.dispatch(TAG, "change rotation: " + width + ", " + height);
        // Detach before releasing so the display never draws into a released surface.
        if(virtualDisplay != null)
            virtualDisplay.setSurface(null);
        if(this.surface != null)
            surface.release();
        if(recordState != null)
            recordState.setMirrored(false);

        // Throws if called after a failed start that left mediaEncoder unset; the restart then
        // triggers onEncoderStarted.
        mediaEncoder.setSourceSize(new Size(width, height));
        rebindEncoder();
    }

    /**
     * Detaches the record state from the renderer and restarts the video encoder.
     */
    public void rebindEncoder() {
        encoder.removeSurface(recordState);
        mediaEncoder.restart();
    }

    /**
     * Called when the recording has been stopped
     */
    @Override
    public void onEncoderStopped() {
        super.onEncoderStopped();
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
    }

    /**
     * Release the resources
     */
    @Override
    public synchronized void release() {
        super.release();
        // Stops the virtual display's callback thread; the handler cannot be used after this.
        handlerThread.quit();
        stopProjection();
        recordState = null;
    }

    @Override
    public void onStarted() {
        // A width of 0 means the renderer has no view yet, so no display or surfaces are created
        // and only error 8 is reported.
        if (encoder.getViewWidth() != 0) {
            try {
                surface = new Surface(encoder.getSurfaceTexture());
                setupVirtualDisplay(surface, encoder.getViewWidth(), encoder.getViewHeight());
            } catch (Exception e) {
                // Any failure tears down the whole recorder, including the projection, before
                // error 7 is reported.
                release();
                notifyError(7, "create virtual display error: " + e);
                return;
            }
            // Mirroring is turned on for the encoder output.
            recordState = new RecordState();
            recordState.setSurface(mediaEncoder.getInputSurface());
            recordState.setRotation(0);
            recordState.setMirrored(true);
            recordState.setCallbacks(this);
            encoder.addSurface(recordState);
            startMediaEncoder();
        } else {
            notifyError(8, "surface width is 0");
        }
        // Runs in both branches so a pending finish still stops the renderer.
        super.onStarted();
    }

    @Override
    public void onStopped() {
        super.onStopped();
        if (surface != null) {
            // The surface field is not cleared, so a later changeRotation may release it a second
            // time.
            surface.release();
        }
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
    }

    /**
     * Re-attaches the virtual display and the encoder surface at the aligned source size.
     */
    @Override
    public synchronized void onEncoderStarted() {
        // Runs after an encoder restart; every piece must still be present, or the rebind is
        // skipped silently.
        if (virtualDisplay != null && encoder != null && encoder.getSurfaceTexture() != null
                && recordState != null) {
            // Display, renderer and surface all use the aligned size so encoder input dimensions
            // match; the display density is 1.
            virtualDisplay.resize(mediaEncoder.getAlignedSourceSize().width, mediaEncoder.getAlignedSourceSize().height, 1);
            encoder.setViewSize(mediaEncoder.getAlignedSourceSize().width, mediaEncoder.getAlignedSourceSize().height);
            surface = new Surface(encoder.getSurfaceTexture());
            virtualDisplay.setSurface(surface);
            recordState.setSurface(mediaEncoder.getInputSurface());
            recordState.setMirrored(true);
            // The encoder input surface is fetched again because the restart replaces it.
            encoder.addSurfaceIfNonNull(recordState);
            notifyEncoderSize();
        }
    }

    private void setupVirtualDisplay(Surface surface, int sourceX, int sourceY) {
        LogDispatcher.dispatch(TAG, "setupVirtualDisplay: " + sourceX + ", " + sourceY);
        // AUTO_MIRROR mirrors the default display's content into the surface.
        virtualDisplay = projection.createVirtualDisplay(TAG, sourceX, sourceY, 1,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, surface, null, handler);
    }

    private void stopProjection() {
        if (projection != null) {
            projection.stop();
            projection = null;
        }
    }
}
