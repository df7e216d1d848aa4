/*
 * Runs a camera preview whose behaviour depends on an integer mode held in cameraId. Modes 2 to 4
 * use focus, flash and a frame handler, while mode 1 routes frames to a VideoStreamMode recorder.
 * onRestart picks the controller for the current mode, surfaceCreated opens the camera and starts
 * the preview, and notifyCaptureComplete releases the camera and nulls cameraManager. Several
 * methods read a null cameraManager as a closed camera, so the open, stop and release paths lock
 * this instance. Recorder callbacks reach the listener as focus start, focus end and stability
 * events.
 */
package com.evrebex.link.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.evrebex.liblink.camera.CameraDimensions;
import com.evrebex.liblink.camera.CameraPreview;
import com.evrebex.liblink.camera.VideoStreamMode;
import com.evrebex.liblink.util.PathConfig;
import com.evrebex.liblink.view.camera.FlashMode;

/**
 * {@link CameraPreview} 的实现类，提供摄像头预览等界面功能。
 */
public class PreviewCamera extends CameraPreview implements VideoStreamMode.StreamStateListener {
    /**
     * Created the first time mode 1 is restored and reused after that, so it stays null until
     * then.
     */
    private VideoStreamMode recorder;

    /**
     * @param context  上下文
     * @param cameraId 相机的模式
     */
    public PreviewCamera(Context context, int cameraId) {
        super(context, cameraId);
        this.cameraId = 2;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Each case readies a handler and sets controller, which onSelected compares with the
        // recorder; any other mode leaves controller unchanged.
        switch (cameraId) {
            case 2:
                initDetectHandler();
                controller = cropHandler;
                break;
            case 3:
                initEnhanceHandler();
                controller = enhanceHandler;
                break;
            case 4:
                initCropHandler();
                controller = detectHandler;
                break;
            case 1:
                applyPreviewSize();
                controller = recorder;
                break;
            default:
                break;
        }
    }

    @Override
    public void stopPreview() {
        // Shares the lock with notifyCaptureComplete, so a camera already released there is not
        // stopped again and only the completion step runs.
        synchronized (this) {
            if (cameraManager == null) {
                notifyCaptureComplete();
                return;
            }
        }
        super.stopPreview();
    }

    @Override
    public boolean isFocusEnabled(int cameraId) {
        // Modes 1 and any value outside 2 to 4 have no focus support.
        return cameraId == 2 || cameraId == 3 || cameraId == 4;
    }

    @Override
    public void setFlashMode(FlashMode mode) {
        // In mode 1 flash changes are dropped.
        if (isFocusEnabled(cameraId)) {
            cameraManager.setFlashMode(mode);
        }
    }

    @Override
    public void onSelected(int orientation) {
        if (controller == recorder) {
            recorder.applyRotation(orientation);
        }
    }

    private void applyPreviewSize() {
        if (recorder == null) {
            recorder = new VideoStreamMode(context);
            recorder.setListener(this);
        }
        if (surfaceHolder != null) {
            CameraDimensions dim = cameraManager.getSizes();
            recorder.setPreviewSize(dim.previewWidth, dim.previewHeight);
        }
    }

    @Override
    public void onFlashChanged(int level) {
        // Null until mode 1 has been entered once, so earlier levels are ignored.
        if (recorder != null) {
            recorder.setZoom(level);
        }
    }

    @Override
    public void onStarted() {
        if (listener != null)
            listener.onFocusStart();
    }

    @Override
    public void onStopped() {
        if (listener != null)
            listener.onFocusEnd();
    }

    @Override
    public void onFrame(PathConfig.StabilityLevel stabilityLevel) {
        if (listener != null)
            listener.onValidCorner(stabilityLevel);
    }

    @Override
    public synchronized void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (cameraManager != null) {
            try {
                // Opens camera 0 in the current mode and starts the preview on the new holder; on
                // a RuntimeException notifyCaptureComplete releases the camera and nulls
                // cameraManager.
                cameraManager.openCamera(0, mode);
                cameraManager.startPreview(surfaceHolder);
                changeCameraId(cameraId);
            } catch (RuntimeException e) {
                e.printStackTrace();
                notifyCaptureComplete();
            }
        }
    }

    @Override
    public synchronized void focusAt(final float x, final float y) {
        super.focusAt(x, y);
    }

    @Override
    protected boolean shouldDrawFocus() {
        // The focus indicator is drawn only in modes 1 and 2.
        return cameraId < 3;
    }

    @Override
    protected synchronized void notifyCaptureComplete() {
        if (cameraManager != null) {
            // The callback is cleared before stop and release, and the null field then makes
            // repeated calls go straight to the parent.
            cameraManager.setPreviewCallback((Camera.PreviewCallback) null);
            cameraManager.stopPreview();
            cameraManager.release();
            cameraManager = null;
        }
        super.notifyCaptureComplete();
    }

}
