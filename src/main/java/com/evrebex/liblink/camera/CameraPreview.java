package com.evrebex.liblink.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import com.evrebex.liblink.DisplayHelper;
import com.evrebex.liblink.callback.ProgressCallback;
import com.evrebex.liblink.callback.SelectionListener;
import com.evrebex.liblink.util.PathConfig;
import com.evrebex.liblink.view.camera.FlashMode;
import com.evrebex.liblink.view.camera.FlashToggleButton;
import com.norreria.app.paperscan.util.HexinImageTools;

/**
 * Camera preview on a SurfaceView: owns the camera (CameraControl), the per-mode capture
 * controllers, focus and zoom, and reports to the screen through CameraCallback.
 */
public abstract class CameraPreview implements SurfaceHolder.Callback, SelectionListener,
        FlashToggleButton.ToggleChangeListener, ProgressCallback {

    /** Focus ring stays on screen this long after a focus request. */
    private static final long FOCUS_SHOW_MS = 1000;

    /** Capture mode: 1 video, 2 normal, 3 document, 4 colour. */
    protected int cameraId;
    /** Display rotation, handed to the camera when it opens. */
    protected int mode;
    protected Context context;
    protected SurfaceHolder surfaceHolder;
    protected CaptureModeActions controller;
    protected CameraCallback listener;
    protected CameraControl cameraManager;
    // Normal mode (built by initDetectHandler).
    protected BaseCameraController cropHandler;
    // Document mode (built by initEnhanceHandler).
    protected BaseCameraController enhanceHandler;
    // Colour mode (built by initCropHandler).
    protected BaseCameraController detectHandler;
    private HexinImageTools imageTools;
    private boolean capturing;
    private float focusX;
    private float focusY;
    private long focusTime;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CameraPreview(Context context, int mode) {
        this.context = context;
        this.mode = mode;
        cameraManager = CameraController.getInstance();
        cameraManager.setListener(this);
        imageTools = new HexinImageTools(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4f);
        paint.setColor(0xFFFFFFFF);
    }

    /** Runs before a mode is chosen: the old mode's work stops. */
    protected void onRestart() {
        if (controller != null) {
            controller.setEnabled(false);
        }
    }

    public void changeCameraId(int id) {
        cameraId = id;
        onRestart();
        if (controller != null) {
            controller.setEnabled(true);
        }
    }

    protected void initDetectHandler() {
        if (cropHandler == null) {
            cropHandler = new NormalModeCamera(context, cameraManager);
            cropHandler.preview = this;
        }
        applySizes(cropHandler);
    }

    protected void initEnhanceHandler() {
        if (enhanceHandler == null) {
            enhanceHandler = new DocumentModeCamera(context, cameraManager, imageTools);
            enhanceHandler.preview = this;
        }
        applySizes(enhanceHandler);
    }

    protected void initCropHandler() {
        if (detectHandler == null) {
            detectHandler = new ColorModeCamera(context, cameraManager, imageTools);
            detectHandler.preview = this;
        }
        applySizes(detectHandler);
    }

    /** Sizes come from the running camera, so they are read only once a surface exists. */
    private void applySizes(BaseCameraController handler) {
        if (surfaceHolder != null && cameraManager != null) {
            handler.applyPreviewSize(cameraManager.getSizes());
        }
    }

    public abstract boolean isFocusEnabled(int cameraId);

    public void setFlashMode(FlashMode mode) {
        if (cameraManager != null) {
            cameraManager.setFlashMode(mode);
        }
    }

    public void setFlash(boolean on) {
        setFlashMode(on ? FlashMode.ON : FlashMode.OFF);
    }

    @Override
    public void onModeChanged(FlashMode mode) {
        setFlashMode(mode);
    }

    /** Slider level 0..4; only the video mode uses it. */
    public void onFlashChanged(int level) {
    }

    /** The camera could not be opened. */
    @Override
    public void onPercent(int type) {
        notifyCaptureComplete();
    }

    public void focusAt(float x, float y) {
        if (cameraManager != null) {
            focusX = x;
            focusY = y;
            focusTime = SystemClock.uptimeMillis();
            cameraManager.focusAt(x, y);
            cameraManager.autoFocus(null);
        }
    }

    public void focusCenter() {
        focusAt(DisplayHelper.screenWidth / 2, DisplayHelper.screenHeight / 2);
    }

    protected boolean shouldDrawFocus() {
        return true;
    }

    /** Focus ring in the photo modes, else the paper outline found by detection. */
    public void drawFocus(Canvas canvas) {
        if (shouldDrawFocus()) {
            if (SystemClock.uptimeMillis() - focusTime < FOCUS_SHOW_MS) {
                canvas.drawCircle(focusX, focusY, 60f, paint);
            }
        } else if (!capturing) {
            Point[] pts = imageTools.getCorrectedPts();
            if (pts != null && pts.length == 4) {
                for (int i = 0; i < 4; i++) {
                    Point a = pts[i];
                    Point b = pts[(i + 1) % 4];
                    canvas.drawLine(a.x, a.y, b.x, b.y, paint);
                }
            }
        }
    }

    /** Something went wrong with the camera: the screen closes. */
    protected void notifyCaptureComplete() {
        if (listener != null) {
            listener.onCaptureComplete();
        }
    }

    /** Called by the mode controllers once a picture is saved; an empty path means failure. */
    void notifyImageSaved(String path) {
        if (listener != null) {
            listener.onImageSaved(path);
        }
    }

    /** Back to live capture after a picture. */
    public void stopPreview() {
        capturing = false;
        cameraManager.restartPreview();
        if (controller != null) {
            controller.reset();
        }
    }

    /** Zooms out one step. */
    public void startPreview() {
        if (cameraManager != null) {
            cameraManager.zoomOut();
        }
    }

    /** Zooms in one step. */
    public void setZoom(int value) {
        if (cameraManager != null) {
            cameraManager.zoomIn(value);
        }
    }

    /** The device tilt; the UI turns itself through SelectionListener, the preview keeps its angle. */
    public void setRotation(int degrees) {
    }

    /** True while a picture is being taken or shown. */
    public boolean isPreviewing() {
        return capturing;
    }

    /** Takes a picture, or starts/stops the stream in video mode. */
    public void onCaptureResult(int orientation) {
        if (controller != null) {
            controller.setStatus(orientation);
        }
    }

    /** Marks a capture as running and pauses the mode's frame processing. */
    public void stopCapture() {
        capturing = true;
        if (controller instanceof BaseCameraController) {
            ((BaseCameraController) controller).stopCapture();
        }
    }

    /** Crops and enhances the picture to the given corners (picture pixels). */
    public void cropImage(Point[] points) {
        if (controller instanceof BaseCameraController) {
            ((BaseCameraController) controller).detectPoints(points);
        }
    }

    public void releaseCamera() {
        if (controller != null) {
            controller.setEnabled(false);
        }
        if (cameraManager != null) {
            cameraManager.stopPreview();
            cameraManager.release();
        }
    }

    public CaptureModeActions getController() {
        return controller;
    }

    public HexinImageTools getImageTools() {
        return imageTools;
    }

    public void setCameraCallback(CameraCallback callback) {
        listener = callback;
    }

    /** Vertical swipe down. */
    public void onCameraOpened() {
        if (listener != null) {
            listener.onCameraOpenedCallback();
        }
    }

    /** Vertical swipe up. */
    public void onCameraClosed() {
        if (listener != null) {
            listener.onCameraClosedCallback();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public synchronized void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        releaseCamera();
    }

    public interface CameraCallback {
        /** The camera failed; the screen closes. */
        void onCaptureComplete();

        void onImageSaved(String path);

        /** Live stream started. */
        void onFocusStart();

        /** Live stream stopped. */
        void onFocusEnd();

        /** Live stream network quality. */
        void onValidCorner(PathConfig.StabilityLevel level);

        void onCameraOpenedCallback();

        void onCameraClosedCallback();
    }
}
