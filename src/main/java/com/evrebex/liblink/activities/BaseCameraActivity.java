/*
 * Runs a camera screen that captures a photo, lets the user rotate, crop or enhance it through the
 * shared CropManager, and then passes its path to an upload viewer screen. Accelerometer readings
 * are handled only while the focus-driven flag is set. They drive a quarter-turn orientation
 * index, which is pushed to the camera and to registered SelectionListeners, and they trigger a
 * centre focus once the device settles after moving. Subclasses must assign the views and camera
 * manager and call onPaperDetected before initCameraViews and before the first resume. Upload
 * failures reported through TransmitEvent send the screen back to capture, but only for the photo
 * currently uploading.
 */
package com.evrebex.liblink.activities;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.evrebex.liblink.DisplayHelper;
import com.evrebex.liblink.R;
import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.camera.CameraPreview;
import com.evrebex.liblink.camera.view.CameraHolderView2;
import com.evrebex.liblink.camera.view.CameraSurfaceView;
import com.evrebex.liblink.dialog.RotatableDialog;
import com.evrebex.liblink.event.ScanEvent;
import com.evrebex.liblink.event.TransmitEvent;
import com.evrebex.liblink.callback.SelectionListener;
import com.evrebex.liblink.manager.ActivityStack;
import com.evrebex.liblink.manager.CropManager;
import com.evrebex.liblink.manager.FileTransferManager;
import com.evrebex.liblink.manager.FileTransferManager2;
import com.evrebex.liblink.manager.HeartBeatManager;
import com.evrebex.liblink.model.FileRecord;
import com.evrebex.liblink.util.BitmapCache;
import com.evrebex.liblink.util.EventTracker;
import com.evrebex.liblink.util.LinkFileManager;
import com.evrebex.liblink.util.PathConfig;
import com.evrebex.liblink.view.ToastHelper;
import com.evrebex.liblink.view.camera.CropImageView;
import com.evrebex.liblink.view.camera.FlashToggleButton;
import com.evrebex.liblink.view.camera.MultiUsedButton;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseCameraActivity extends BaseLinkActivity implements View.OnClickListener, CameraPreview.CameraCallback, CameraHolderView2.OnCameraButtonClickListener {

    private final String UPLOAD_TAG = "upload";

    private final String FINISHED_TAG = "finished";

    private final String BACK_TAG = "back";

    private final String CANCEL_TAG = "cancel";

    // 角度偏移，加上后除以90即取最近的四分之一圈
    private final int SNAP_OFFSET = 45;

    // 四分之一圈
    private final int QUARTER_TURN = 90;

    // 半圈
    private final int HALF_TURN = 180;

    // 一整圈
    private final int FULL_TURN = 360;

    // 弧度转角度
    private final float RAD_TO_DEG = 57.29578F;

    // 零度
    private final int ORIENTATION_ZERO = 0;

    // 使用加速度传感器判断方向的模式
    protected final int DEFAULT_MODE = 1;

    /**
     * Camera mode value, raised when the camera reports opened and lowered when it reports closed;
     * the same number goes to isFocusEnabled, switchMode, changeCameraId and setEditorMode.
     */
    protected int photoCount;

    /**
     * Only dismissProgressDialog touches it here, setting it to null after dismissing a showing
     * dialog.
     */
    public RotatableDialog progressDialog;

    /**
     * Set by uploadPhoto and cleared on stop or reset; failure events are acted on only while it
     * is true.
     */
    protected boolean uploading;

    /**
     * Path of the image being edited or uploaded, set by onImageSaved and again by
     * UploadPathCallback after the rotated save.
     */
    protected String photoPath;

    /**
     * While true, sensor readings leave the orientation alone; showScreenLockDialog clears it.
     */
    protected boolean cameraBusy;

    protected CameraSurfaceView cameraSurface;

    protected CameraPreview cameraManager;

    protected CropImageView cropView;

    protected FlashToggleButton flashButton;

    private SensorManager sensorManager = null;

    private Sensor accelerometer = null;

    /**
     * Gate for all accelerometer processing; SetFlagRunnable sets it to the window's focus state
     * one second after each focus change.
     */
    boolean sensorEnabled;

    /**
     * Seeded by the first reading and then overwritten by each reading, so it holds the previous z
     * and dz is the change since the last event.
     */
    private float baselineZ;

    /**
     * Set when any axis changes by more than 0.5 between readings; cleared once an automatic focus
     * fires.
     */
    private boolean motionDetected;

    /**
     * Read once in onCreate; only a value of 0 shifts the computed orientation index down by one.
     */
    private int displayRotation = 0;

    /**
     * Previous x and y readings, starting at 1.0, so the first deltas are measured against 1.0.
     */
    private float lastX = 1.0f;

    private float lastY = 1.0f;

    /**
     * Event labels collected during this visit, starting with the Camera label and sent as one
     * chain by reportTrackingLabels.
     */
    protected CopyOnWriteArrayList<String> trackingLabels;
    /**
     * Receivers of angles from notifyProgress; being copy-on-write, the loop runs over a snapshot
     * while listeners are added or removed.
     */
    private CopyOnWriteArrayList<SelectionListener> listeners;
    /**
     * Quarter-turn index last applied to the camera; calculateOrientation keeps it when the device
     * lies too flat to tell.
     */
    protected int orientationIndex = 0;

    /**
     * False until the first reading; that reading seeds baselineZ and posts the orientation update
     * to the main looper.
     */
    private boolean hasBaseline;

    /**
     * Counts readings with every delta under 0.1 after motion; readings between the two thresholds
     * neither count nor reset it.
     */
    private int stillCount;

    /**
     * Assigned only through onPaperDetected and used by the UI steps below, so it must be set
     * before initCameraViews or onResume run.
     */
    private CameraHolderView2 cameraControlView;

    /**
     * True from enterEditMode until CameraHandler clears it three seconds after exitEditMode;
     * while true, back leaves edit mode and the automatic focus is suppressed.
     */
    boolean editing;

    /**
     * Shared editor singleton; initCameraViews also registers it to receive orientation angles.
     */
    protected CropManager imageEditor = CropManager.getInstance();

    /**
     * Receives the delayed message 0 from exitEditMode and message 1 from onImageSaved.
     */
    public Handler handler = new CameraHandler(this);

    private SensorEventListener sensorListener = new AccelerometerListener(this);

    /**
     * Marks uploading so that failure events for photoPath are handled. It then closes activities
     * above CourseWarePresentationActivity, or above HomeActivity when that call returns false,
     * opens the viewer with the path and a camera flag, and reports and resets the tracking
     * labels.
     */
    protected void uploadPhoto() {
        HeartBeatManager.getInstance().showErrorToast();
        uploading = true;
        if (!ActivityStack.getInstance().finishAbove("CourseWarePresentationActivity", BaseCameraActivity.this)) {
            ActivityStack.getInstance().finishAbove("HomeActivity", BaseCameraActivity.this);
        }

        Intent intent = new Intent(BaseCameraActivity.this, SingleImageUploadAndViewerActivity.class);
        intent.putExtra("path", photoPath);
        intent.putExtra("camera", true);
        // CLEAR_TOP with SINGLE_TOP reuses an existing viewer instance and drops the activities
        // stacked above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        EventTracker.onEvent(this, "CameraActivity", "上传");
        trackingLabels.add("上传");
        reportTrackingLabels();
        EventTracker.onEvent(this, cameraManager.getController().getUploadName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayHelper.initScreenMetrics(this);
        // getDefaultSensor(1) requests the accelerometer from this manager.
        sensorManager = (SensorManager) getSystemService("sensor");
        accelerometer = sensorManager.getDefaultSensor(1);
        displayRotation = getWindowManager().getDefaultDisplay().getRotation();
        // The current transfer task stays paused while the camera is open; releaseCameraResources
        // resumes it on a background thread.
        FileTransferManager.getInstance().pauseCurrentTask();
        listeners = new CopyOnWriteArrayList<>();
        trackingLabels = new CopyOnWriteArrayList<>();
        // Seed label; reportTrackingLabels reports only when the list holds more than this one
        // entry.
        trackingLabels.add("Camera");
        System.gc();
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventTracker.onEvent(this, "NewCameraCaptureActivity");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // getSensorMode always returns DEFAULT_MODE, so the listener is registered on every resume
        // and removed again in onPause.
        if (getSensorMode() == DEFAULT_MODE) {
            sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
        }
        // flashButton and cameraControlView must already be assigned at this point.
        flashButton.notifyListener();
        cameraControlView.setTakePictureClickAble(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sensorManager.unregisterListener(sensorListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing uploading makes isCurrentPhoto false, so failure events that arrive after the
        // screen is hidden are ignored.
        uploading = false;
        ToastHelper.cancelToast();
        dismissProgressDialog();
    }

    @Override
    public void onBackPressed() {
        // While editing, back leaves edit mode instead of closing the screen; otherwise listeners
        // are dropped and transfers are switched back before the normal back handling.
        if (editing) {
            exitEditMode();
        } else {
            listeners.clear();
            releaseCameraResources();
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        // finish and onDestroy both release the editor and the camera; finish also flushes the
        // tracking labels.
        imageEditor.release(true);
        cameraManager.releaseCamera();
        reportTrackingLabels();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        imageEditor.release(true);
        removeListener(imageEditor);
        cameraManager.releaseCamera();
        BitmapCache.getInstance().clear();
        // Drops pending messages, including the delayed message 0 from exitEditMode, so none run
        // after destruction.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * Decides in onConfirmClick whether the editor applies the crop or the crop points go to the
     * camera manager.
     */
    protected abstract boolean isUploadComplete();

    private int getSensorMode() {
        return DEFAULT_MODE;
    }

    /**
     * For each reading while sensorEnabled is set, measures how much each axis changed since the
     * previous reading. A change above 0.5 on any axis marks motion and resets the still count,
     * and after motion, four readings with every change under 0.1 call autoCaptureIfStill once.
     * Example: a jolt of 0.8 on x followed by four readings each differing by 0.05 fires one
     * focus, while readings that change by 0.3 neither count nor reset.
     */
    void onAccelerometerChanged(SensorEvent e) {
        if (sensorEnabled) {
            float x = e.values[0];
            float y = e.values[1];
            float z = e.values[2];
            boolean flag = false;
            // The first reading sets baselineZ equal to z, so dz starts at 0, while x and y still
            // compare against the initial 1.0.
            if (!hasBaseline) {
                flag = true;
                hasBaseline = true;
                baselineZ = z;
            }
            float dx = Math.abs(lastX - x);
            float dy = Math.abs(lastY - y);
            float dz = Math.abs(baselineZ - z);
            if (dx > 0.5F || dy > 0.5F || dz > 0.5F) {
                motionDetected = true;
                stillCount = 0;
            }
            if (dx < 0.10F && dy < 0.10F && dz < 0.10F) {
                if (motionDetected) {
                    stillCount++;
                    // The equality check fires on the fourth still reading; clearing
                    // motionDetected stops further counting until new motion resets stillCount.
                    if (stillCount == 4) {
                        autoCaptureIfStill();
                        motionDetected = false;
                    }
                }
            }
            lastX = x;
            lastY = y;
            baselineZ = z;
            // Orientation stays frozen while cameraBusy is true; the first reading posts the
            // update to the main looper, and later readings call it directly.
            if (!cameraBusy) {
                if (flag)
                    (new Handler(Looper.getMainLooper())).post(new OrientationUpdateRunnable(this));
                else
                    updateOrientation();
            }
        }
    }

    /**
     * Applies the index only when it differs from the current one: the camera gets index × 90
     * degrees and listeners get the negative, so index 3 sets rotation 270 and notifies −270.
     */
    void updateOrientation() {
        int i = calculateOrientation();
        if (i != orientationIndex) {
            setCameraRotation(i * QUARTER_TURN);
            orientationIndex = i;
            notifyProgress(-i * QUARTER_TURN);
        }
    }

    private void setCameraRotation(int rotationDegrees) {
        cameraManager.setRotation(rotationDegrees);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The flag follows focus after a one-second delay, so readings in the first second after
        // gaining focus are ignored and processing stops one second after focus is lost.
        super.onWindowFocusChanged(hasFocus);
        (new Handler()).postDelayed(new SetFlagRunnable(this, hasFocus), 1000L);
    }

    /**
     * Receives every handler message except 0, such as message 1 sent by onImageSaved.
     */
    protected abstract void handleCameraMessage(Message msg);

    /**
     * Turns the last negated readings into a quarter-turn index. The angle from atan2 is
     * subtracted from 180, wrapped into 0 to 359, shifted by 45 and divided by 90, and display
     * rotation 0 then lowers the result by one, wrapping −1 to 3. Example: readings x 0, y 9.8
     * give atan2(9.8, 0) = 90°, so 180 − 90 = 90, plus 45 is 135, 135 / 90 is 1, and minus one
     * gives 0.
     */
    private int calculateOrientation() {
        int index;
        float x = -lastX;
        float y = -lastY;
        float z = -baselineZ;
        index = orientationIndex;
        float len = x * x + y * y;
        float ratio = len * 4.0F;
        float z2 = z * z;
        // Comparing four times the squared sideways tilt with z² keeps the current index when the
        // device lies nearly flat: with z 9.8 and x, y at 0, the check is 0 ≥ 96, which fails.
        if (ratio >= z2) {
            float d = (float) Math.atan2(-y, x);
            int degrees = HALF_TURN - Math.round(d * RAD_TO_DEG);
            while (degrees >= FULL_TURN) {
                degrees -= FULL_TURN;
            }
            while (degrees < ORIENTATION_ZERO) {
                degrees += FULL_TURN;
            }
            degrees += SNAP_OFFSET;
            index = ORIENTATION_ZERO;
            // A sum above 360 leaves the index at 0. Example: x 9.8, y 0 gives 180 − 180 = 0, plus
            // 45 is 45, so the index is 0, which display rotation 0 wraps to 3.
            if (degrees <= FULL_TURN)
                index = degrees / QUARTER_TURN;
            if (displayRotation == 0 && --index < 0)
                index = 3;
        }
        return index;
    }

    /**
     * Shared by the three failure runnables: re-enables the buttons, shows the failure toast and
     * resets to capture through showScreenLockDialog.
     */
    void showUploadFailure() {
        enableButtons();
        ToastHelper.showToast(getApplicationContext(),
                getString(R.string.link_image_upload_failed));
        showScreenLockDialog();
    }

    /**
     * Pauses every FileTransferManager2 task and, on a new thread, resumes the FileTransferManager
     * task that onCreate paused.
     */
    private void releaseCameraResources() {
        FileTransferManager2.getInstance().pauseAllTasks();
        new ReleaseManagerThread(this).start();
    }

    /**
     * Each failure status maps to a handler and other statuses are ignored; each handler acts only
     * for the current photo and runs showUploadFailure on the UI thread.
     */
    public void onEvent(final TransmitEvent event) {
        switch (event.status) {
            case REQUEST_TIMEOUT:
                onRequestTimeout(event.model);
                break;
            case REQUEST_FAILED:
                onRequestFailed(event.model, event.code);
                break;
            case TRANSMIT_FAILED:
                onTransmitFailed(event.model);
                break;
            default:
                break;
        }
    }

    private void onRequestTimeout(FileRecord record) {
        if (isCurrentPhoto(record.path)) {
            runOnUiThread(new TimeoutUploadRunnable(this));
        }
    }

    private void onRequestFailed(FileRecord record, int code) {
        if (isCurrentPhoto(record.path)) {
            runOnUiThread(new RequestFailedRunnable(this));
        }
    }

    private void onTransmitFailed(FileRecord record) {
        if (isCurrentPhoto(record.path)) {
            runOnUiThread(new TransmitFailedRunnable(this));
        }
    }

    /**
     * uploading is checked first, so the record path is compared only during an upload.
     */
    private boolean isCurrentPhoto(final String path) {
        return (this.uploading) && (path.equals(this.photoPath));
    }

    /**
     * Sends an angle in degrees to each listener; synchronized so concurrent calls don't
     * interleave their notifications.
     */
    protected synchronized void notifyProgress(final int orientation) {
        for (SelectionListener listener : listeners) {
            listener.onSelected(orientation);
        }
    }

    /**
     * Null and already-present listeners are ignored, so each listener receives each angle once.
     */
    public void addListener(SelectionListener listener) {
        if ((listener != null) && (!this.listeners.contains(listener))) {
            this.listeners.add(listener);
        }
    }

    public void removeListener(SelectionListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * Reports only when labels beyond the seed exist, then resets to the seed, so uploadPhoto
     * followed by finish doesn't send the same chain twice.
     */
    private void reportTrackingLabels() {
        if ((this.trackingLabels != null) && (this.trackingLabels.size() > 1)) {
            EventTracker.trackEventChain(this, this.trackingLabels, 1, "Camera");
            this.trackingLabels.clear();
            this.trackingLabels.add("Camera");
        }
    }

    /**
     * Routes both plain button clicks and camera-button callbacks to this activity.
     */
    private void bindCameraControlListeners() {
        cameraControlView.bindClickListener(this);
        cameraControlView.setOnCameraButtonClickListener(this);
    }

    /**
     * The only setter of cameraControlView; it must run before initCameraViews.
     */
    protected void onPaperDetected(CameraHolderView2 cameraHolderView) {
        cameraControlView = cameraHolderView;
    }

    /**
     * Links the editor, views and camera manager together; cropView, cameraSurface, flashButton,
     * cameraManager and cameraControlView must all be assigned first.
     */
    protected void initCameraViews() {
        imageEditor.setCropView(cropView);
        addListener(imageEditor);
        bindCameraControlListeners();
        cameraSurface.setCameraManager(cameraManager);
        cropView.setHexinImageTools(cameraManager.getImageTools());
        flashButton.setToggleChangeListener(cameraManager);
        cameraManager.setCameraCallback(this);
    }

    /**
     * Returns the UI to live capture; the flash button shows only when the camera manager reports
     * focus enabled for the current photoCount.
     */
    protected void refreshCameraState() {
        cameraSurface.setVisibility(View.VISIBLE);
        if (cameraManager.isFocusEnabled(photoCount)) {
            flashButton.setVisibility(View.VISIBLE);
        } else {
            flashButton.setVisibility(View.GONE);
        }
        cameraControlView.showCameraPreview();
        //通知旋转控件的位置也要重置了
        if (getSensorMode() == 0) {
            notifyProgress(0);
        }
        enableButtons();
    }

    /**
     * Runs after the device settles and focuses on the centre only outside editing and uploading,
     * and only when isPreviewing reports false.
     */
    private void autoCaptureIfStill() {
        if ((!editing) && (!uploading) && (!cameraManager.isPreviewing())) {
            cameraManager.focusCenter();
        }
    }

    private void enableButtons() {
        cameraControlView.setButtonEnabled(true);
    }

    /**
     * Hook that receives a status string resource before long steps; it does nothing here.
     */
    protected void onStatusChanged(final int statusResId) {

    }

    /**
     * Dismisses only a showing dialog and then drops the reference; a dialog that exists but isn't
     * showing is kept.
     */
    protected void dismissProgressDialog() {
        if ((progressDialog != null) && (progressDialog.isShowing())) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Opens the subclass's intent in photo mode when focus is enabled for photoCount or sIsBase is
     * set, and in video mode otherwise, then finishes this screen.
     */
    private void openAlbum() {
        Intent intent = createCameraIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if ((cameraManager.isFocusEnabled(photoCount)) || (RemoteControlBaseApplication.sIsBase)) {
            intent.putExtra("album_mode", "photo");
            EventTracker.onEvent(this, "CameraActivity", "多图上传");
            trackingLabels.add("多图上传");
        } else {
            intent.putExtra("album_mode", "video");
            EventTracker.onEvent(this, "CameraActivity", "视频列表");
            trackingLabels.add("视频列表");
        }
        startActivity(intent);
        finish();
    }

    /**
     * Hides the preview, shows the edit controls and resets the editor's rotation delta.
     */
    private void enterEditMode() {
        this.editing = true;
        this.cameraSurface.setVisibility(View.GONE);
        cameraControlView.showEditMode();
        imageEditor.resetRotationDelta();
        if (getSensorMode() == 0) {
            notifyProgress(-QUARTER_TURN);
        }
        EventTracker.onEvent(this, "CameraActivity", "编辑");
        trackingLabels.add("编辑");
    }

    private void enterCropMode() {
        imageEditor.toggleEnhance(true);
        cameraControlView.showFinishedMode();
        EventTracker.onEvent(this, "CameraActivity", "裁剪");
    }

    /**
     * The button's current tag decides the action: back leaves edit mode, cancel turns enhance off
     * and returns to the upload controls, and any other tag does nothing.
     */
    private void onCancelEditClick(View view) {
        if ((view instanceof MultiUsedButton)) {
            String currentTag = ((MultiUsedButton) view).getCurrentTag();
            if ("back".equals(currentTag)) {
                exitEditMode();
            } else if ("cancel".equals(currentTag)) {
                imageEditor.toggleEnhance(false);
                cameraControlView.showUploadMode();
            }
        }
    }

    /**
     * The upload tag saves the rotated image and lets UploadPathCallback continue the upload with
     * the saved path; the finished tag confirms the crop.
     */
    private void onMultiUsedClick(View view) {
        if ((view instanceof MultiUsedButton)) {
            String currentTag = ((MultiUsedButton) view).getCurrentTag();
            if ("upload".equals(currentTag)) {
                //保存当前图片的旋转角度
                onStatusChanged(R.string.link_camera_processing);
                imageEditor.saveRotatedImage(new UploadPathCallback(this));
            } else if ("finished".equals(currentTag)) {
                onConfirmClick();
            }
        }
    }

    /**
     * Does nothing unless focus is enabled for photoCount. When isUploadComplete is true, the
     * editor applies the crop and the upload controls show; otherwise the crop points go to the
     * camera manager.
     */
    private void onConfirmClick() {
        if (cameraManager.isFocusEnabled(photoCount)) {
            if (isUploadComplete()) {
                imageEditor.toggleEnhance(false);
                imageEditor.applyCrop();
                cameraControlView.showUploadMode();
            } else {
                onStatusChanged(R.string.link_camera_processing2);
                cameraManager.cropImage(imageEditor.getCropPoints());
            }
        }
    }

    /**
     * Resets to capture for another shot and records the retake event.
     */
    private void rephotograph() {
        showScreenLockDialog();
        imageEditor.release(false);
        if (getSensorMode() == 0) {
            notifyProgress(0);
        }
        EventTracker.onEvent(this, "CameraActivity", "续拍");
        EventTracker.onEvent(this, cameraManager.getController().getRetakeName());
        trackingLabels.add("续拍");
    }

    /**
     * Shows the photo result and restores the editor bitmap at once, but editing stays true for
     * three more seconds, until CameraHandler handles message 0.
     */
    protected void exitEditMode() {
        cameraControlView.showPhotoResult();
        //3秒后清除编辑状态
        handler.sendEmptyMessageDelayed(0, 3000L);
        imageEditor.restoreBitmap();
    }

    /**
     * Resets to live capture: clears uploading and cameraBusy, refreshes the controls, stops the
     * preview, releases the editor, re-sends the current angle and clears the bitmap cache.
     */
    protected void showScreenLockDialog() {
        if (cameraManager.getController() != null) {
            EventTracker.onEvent(this, cameraManager.getController().getModeName());
        }
        uploading = false;
        refreshCameraState();
        cameraManager.stopPreview();
        imageEditor.release(false);
        cameraBusy = false;
        // Listeners get the angle for the current index, for example −180 for index 2, so they
        // line up again after the reset.
        notifyProgress(orientationIndex * -QUARTER_TURN);
        BitmapCache.getInstance().clear();
        EventTracker.onEvent(getApplicationContext(), "CameraActivity", "续拍");

    }

    protected void dismissLoadingDialog() {
        cameraControlView.setInitCameraMode(photoCount);
        applyEditorMode(photoCount);
    }

    /**
     * The same value selects both the camera id and the crop view's editor mode, keeping the two
     * in step.
     */
    private void applyEditorMode(int mode) {
        cameraManager.changeCameraId(mode);
        cropView.setEditorMode(mode);
        if (cameraManager.getController() != null) {
            EventTracker.onEvent(this, cameraManager.getController().getModeName());
        }
    }

    /**
     * NHANCE_XX_FOR_CUT enhances the image, shows the upload controls and closes the dialog;
     * DETECT_PAPER redraws the preview surface.
     */
    public void onEventMainThread(ScanEvent event) {
        switch (event) {
            case NHANCE_XX_FOR_CUT:
                imageEditor.enhance();
                cameraControlView.showUploadMode();
                dismissProgressDialog();
                break;
            case DETECT_PAPER:
                cameraSurface.invalidate();
                break;
            default:
                break;
        }
    }

    protected abstract Intent createCameraIntent();

    protected boolean isCameraReady() {
        return cameraControlView.isTakePictureAvailable();
    }

    /**
     * Dispatches by view id; ids without a branch are ignored.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.link_camera_rephotograph_button) {
            // 续拍按钮
            rephotograph();
        } else if (id == R.id.link_camera_cancel_button) {
            // 取消按钮
            releaseCameraResources();
            // Cancel releases the transfers first; finish then releases the editor and the camera.
            finish();
        } else if (id == R.id.link_camera_album || id == R.id.link_camera_album2) {
            // 相册按钮
            openAlbum();
        } else if (id == R.id.link_camera_upload_button) {
            //上传
            uploadPhoto();
        } else if (id == R.id.link_camera_rotate_button) {
            //旋转
            EventTracker.onEvent(this, "CameraActivity", "旋转");
            imageEditor.rotateBy90();
        } else if (id == R.id.link_camera_cut_button) {
            //裁剪
            enterCropMode();
        } else if (id == R.id.link_camera_edit_button) {
            //编辑
            enterEditMode();
        } else if (id == R.id.link_camera_cancel_edit_button) {
            //取消 / 返回上一层
            onCancelEditClick(view);
        } else if (id == R.id.link_camera_multi_used_button) {
            onMultiUsedClick(view);
        }

    }

    @Override
    public void onCaptureComplete() {
        finish();
    }

    /**
     * A null or empty path closes the screen. Otherwise the path is loaded into the editor, the
     * camera folder listing is rebuilt with it, the dialog closes on the UI thread and message 1
     * goes to handleCameraMessage.
     */
    @Override
    public void onImageSaved(String path) {
        if (TextUtils.isEmpty(path)) {
            finish();
        } else {

            photoPath = path;
            imageEditor.loadImage(path);
            LinkFileManager.getInstance().clearLists();
            LinkFileManager.scanFolder(PathConfig.CAMERA_DIR, BaseCameraActivity.this);
            LinkFileManager.getInstance().addFile(path);
            runOnUiThread(new DismissDialogRunnable(this));
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onFocusStart() {

    }

    @Override
    public void onFocusEnd() {

    }

    @Override
    public void onValidCorner(PathConfig.StabilityLevel stabilityLevel) {

    }

    /**
     * photoCount follows the camera open and close callbacks, and the controls switch to the mode
     * for the new value.
     */
    @Override
    public void onCameraOpenedCallback() {
        photoCount +=1;
        cameraControlView.switchMode(photoCount);
    }

    @Override
    public void onCameraClosedCallback() {
        photoCount -=1;
        cameraControlView.switchMode(photoCount);
    }

    @Override
    public void onShutterClick() {
        cameraControlView.switchMode(photoCount);
    }


    @Override
    public void onNormalModeSelected() {
        cameraControlView.switchMode(photoCount);
    }

    @Override
    public void onDocModeSelected() {
        cameraControlView.switchMode(photoCount);
    }

    @Override
    public void onColorModeSelected() {
        cameraControlView.switchMode(photoCount);
    }


    /**
     * After the mode animation ends, the camera and the crop view take the current photoCount.
     */
    @Override
    public void onModeAnimationEnd() {
        applyEditorMode(photoCount);
    }

}
