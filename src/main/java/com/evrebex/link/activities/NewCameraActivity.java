/*
 * Drives the camera screen's capture modes, held in photoCount: mode 1 toggles a timed stream, and
 * modes 2 to 4 take a still photo that is then shown for editing. Mode changes go through
 * applyEditorMode, which also stores the mode under "last_camera_mode" so the next create restores
 * it. Capture starts from the take-picture button or the hardware camera key through
 * releaseCameraResources, which first checks free external storage. Starting or stopping a stream
 * also starts or cancels a one-second Timer running FrameTickTask. Camera callbacks are moved onto
 * the UI thread with small Runnable classes, and handler messages 1 and 4 to 6 carry photo-ready,
 * label, timer-start and polling events.
 */
package com.evrebex.link.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.StatFs;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrebex.liblink.DisplayHelper;
import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.activities.BaseCameraActivity;
import com.evrebex.liblink.camera.CameraPreview;
import com.evrebex.liblink.camera.view.CameraSurfaceView;
import com.evrebex.liblink.dialog.RotatableDialog;
import com.evrebex.liblink.manager.HeartBeatManager;
import com.evrebex.liblink.manager.HeartBeatManager.ConnectionListener;
import com.evrebex.liblink.model.FileRecord;
import com.evrebex.liblink.util.ActivityUtils;
import com.evrebex.liblink.util.CacheStore;
import com.evrebex.liblink.util.ChannelUtil;
import com.evrebex.liblink.util.EventTracker;
import com.evrebex.liblink.util.PathConfig;
import com.evrebex.liblink.view.ToastHelper;
import com.evrebex.liblink.view.camera.CropImageView;
import com.evrebex.liblink.view.camera.FlashToggleButton;
import com.evrebex.link.R;
import com.evrebex.link.camera.PreviewCamera;
import com.evrebex.link.camera.view.CameraHolderView;
import com.evrebex.link.view.VerticalSeekBar;

import java.io.File;
import java.util.Timer;

public class NewCameraActivity extends BaseCameraActivity implements ConnectionListener {

    /**
     * Set while a still capture is in flight; message 1 clears it, and runAfterCapture defers work
     * while it is true.
     */
    boolean takingPicture;
    TextView networkPrompt;
    private CameraHolderView holderView;
    private LinearLayout seekBarLayout;
    private VerticalSeekBar seekBar;
    private int zoomLevel;
    /**
     * Delay between re-posts of msgStopTimer while cameraStatus.state stays 0 or 2.
     */
    private final int checkDelayMs = 300;
    private final int msgRecordingTime = 4;
    private final int msgStartTimer = 5;
    private final int msgStopTimer = 6;
    private final int timerIntervalMs = 1000;
    private final int bufferSizeKb = 1024;
    private Timer recordTimer;
    /**
     * True while a mode-1 stream is active; the shutter, mode switches and camera callbacks are
     * refused while it is set.
     */
    boolean streaming = false;
    private boolean resumed = false;
    private FileRecord cameraStatus = null;
    private AlertDialog dialog;
    /**
     * Seconds of the current stream; reset to 0 on start and on stop. A stop requested below 2
     * seconds is refused with a short-stream toast.
     */
    int elapsedSeconds = 0;
    private AlertDialog spaceDialog;
    private final int previewDelay = 200;
    /**
     * Free-space floor in KB (2048 KB is 2 MB); at or below it, capture shows the storage dialog
     * instead of shooting.
     */
    private final int minFreeSpaceKb = 2048;
    private final int retryCount = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.link_newcamera_main);
        initCameraViews();
        photoCount = CacheStore.getInt("last_camera_mode", 2);
        // Re-reads the stored mode and applies its overrides, so the value read on the line above
        // is replaced.
        getSensorMode();
        refreshCameraState();
        dismissLoadingDialog();
    }

    /**
     * Resolves the starting mode from the saved value, defaulting to 2. A base build with a saved
     * value below 1 gets 2. The very first run also gets 2, and the first_living flag is then
     * cleared so this happens only once.
     */
    private void getSensorMode() {
        photoCount = CacheStore.getInt("last_camera_mode", 2);
        if (RemoteControlBaseApplication.sIsBase && photoCount < 1) {
            photoCount = 2;
        }
        if (CacheStore.getBoolean("first_living", true)) {
            photoCount = 2;
            CacheStore.putValue("first_living", false);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        DisplayHelper.initScreenMetrics(this);
    }

    @Override
    protected void handleCameraMessage(Message message) {
        switch (message.what) {
            // Still photo ready: show it and rotate the editor by -90 per orientation step (index
            // 2 gives -180, then -90 more is applied). The busy flags are cleared and threads
            // waiting on this activity's monitor are woken.
            case 1:
                holderView.showImage(photoPath);
                imageEditor.setBaseRotation(-90 * orientationIndex);
                imageEditor.onSelected(-90);
                streaming = false;
                takingPicture = false;
                synchronized (this) {
                    notifyAll();
                }
                break;
            case msgRecordingTime:
                // The label text depends on the mode: videoing in mode 1, recording otherwise,
                // followed by the formatted elapsed time.
                if (photoCount == 1) {
                    holderView.setRecordTime(getString(R.string.link_camera_videoing), ActivityUtils.formatTime
                            (elapsedSeconds));
                } else {
                    holderView.setRecordTime(getString(R.string.link_camera_recording), ActivityUtils.formatTime
                            (elapsedSeconds));
                }

                break;
            case msgStartTimer:
                enterEditMode();
                break;
            case msgStopTimer:
                // Keeps polling every checkDelayMs only while the state is 0 or 2; any other state
                // ends the loop without a re-post.
                if (2 != cameraStatus.state && cameraStatus.state != 0) {
                    break;
                }
                handler.sendEmptyMessageDelayed(msgStopTimer, checkDelayMs);

                break;

            default:
                break;
        }
    }

    @Override
    protected boolean isUploadComplete() {
        return photoCount == 2;
    }

    @Override
    protected void initCameraViews() {
        // Created only once; the rotation passed is the display rotation at first creation.
        if (cameraManager == null) {
            cameraManager = new PreviewCamera(getApplicationContext(), getWindowManager().getDefaultDisplay()
                    .getRotation());
        }
        cameraSurface = (CameraSurfaceView) findViewById(R.id.link_camera_surfaceview);
        holderView = (CameraHolderView) findViewById(R.id.link_camera_holder_view);
        flashButton = (FlashToggleButton) findViewById(R.id.link_camera_flashbutton);
        cropView = (CropImageView) findViewById(R.id.link_camera_edit_display_view);
        addListener(cameraManager);
        onPaperDetected(holderView);
        networkPrompt = (TextView) findViewById(R.id.link_camera_network_prompt);
        seekBarLayout = (LinearLayout) findViewById(R.id.link_camera_seebarLayout);
        // The zoom slider stays hidden until a stream starts (see enableButtons).
        seekBarLayout.setVisibility(View.INVISIBLE);
        seekBar = (VerticalSeekBar) findViewById(R.id.link_camera_seekbar);
        seekBar.setUnSelectColor(0xFFFFFFFF);
        seekBar.setOnSlideChangeListener(new NewCameraSeekBarListener(this));
        super.initCameraViews();
    }

    /**
     * Maps slider progress 0 to 100 to zoom levels 0 to 4 by dividing by 20; 100 would give 5, so
     * it is clamped to 4. For example, 70 gives 3 and 99 gives 4. The camera is updated only when
     * the level actually changes.
     */
    final void setCameraRotation(int rotation) {
        // 0, 20, 40, 60, 80, 100
        int value = rotation / 20;
        if (rotation == 100) {
            value = 4;
        }
        if (value != zoomLevel) {
            zoomLevel = value;
            cameraManager.onFlashChanged(value); // 根据缩放比例获取要缩放的值
        }
    }

    @Override
    protected void refreshCameraState() {
        super.refreshCameraState();
        networkPrompt.setVisibility(View.GONE);
    }

    @Override
    public void onShutterClick() {
        // Mode 1 needs API 21 or later; older devices only get a toast. Otherwise the switch
        // happens only when not already in mode 1, not streaming and the camera is ready, and the
        // flash button is hidden for this mode.
        if (Build.VERSION.SDK_INT < 21) {
            ToastHelper.showToastRes(this, R.string.link_screen_mirroring_not_supported);
        } else if (photoCount != 1 && !streaming && isCameraReady()) {
            applyEditorMode(1);
            calculateOrientation();
            super.onShutterClick();
        }
    }

    @Override
    public void onNormalModeSelected() {
        // Same guards as the other mode switches; the doc and color modes additionally require
        // isPhotoModeBlocked to be false.
        if (photoCount != 2 && !streaming && isCameraReady()) {
            applyEditorMode(2);
            updateOrientation();
            super.onNormalModeSelected();
        }
    }

    @Override
    public void onDocModeSelected() {
        if (photoCount != 3 && !streaming && isCameraReady() && !isPhotoModeBlocked()) {
            applyEditorMode(3);
            updateOrientation();
            super.onDocModeSelected();
        }
    }

    @Override
    public void onColorModeSelected() {
        if (photoCount != 4 && !streaming && isCameraReady() && !isPhotoModeBlocked()) {
            applyEditorMode(4);
            updateOrientation();
            super.onColorModeSelected();
        }
    }

    /**
     * Shared UI for photo modes: the flash button is shown and the network prompt is hidden.
     */
    private void updateOrientation() {
        flashButton.setVisibility(View.VISIBLE);
        networkPrompt.setVisibility(View.GONE);
    }

    /**
     * UI for mode 1: clears streaming and hides both the flash button and the network prompt.
     */
    private void calculateOrientation() {
        streaming = false;
        flashButton.setVisibility(View.GONE);
        networkPrompt.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.link_camera_take_picture_button) {
            releaseCameraResources();
        } else if (id == R.id.link_camera_stop_button) {
            showUploadFailure();
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void onStatusChanged(int state) {
        // Builds a new progress dialog each call, with the message resource given as state and
        // rotated -90. Outside taps do not dismiss it, and CameraDismissListener handles its
        // dismissal.
        progressDialog = new RotatableDialog(this, state);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setRotation(-90);
        progressDialog.setOnDismissListener(new CameraDismissListener(this));
        progressDialog.show();
    }

    @Override
    protected Intent createCameraIntent() {
        return new Intent(this, FileTransferActivity.class);
    }

    /**
     * Stop button: a stream shorter than 2 seconds is refused. Otherwise streaming is toggled and
     * onCaptureResult is sent with the current orientation index.
     */
    private void showUploadFailure() {
        if (streaming && elapsedSeconds < 2) {
            ToastHelper.showToast(this, getString(R.string.link_camera_stream_short));
        } else {
            bindCameraControls();
            cameraManager.onCaptureResult(orientationIndex);
        }
    }

    private void releaseCameraResources() {
        // openAlbum returns free space in KB; for example, 1500 KB is at or below 2048, so the
        // storage dialog opens and nothing is captured.
        if (openAlbum() <= minFreeSpaceKb) {
            onConfirmClick();
        } else {
            // Capture runs only while resumed and while the holder view accepts the take-picture
            // tap.
            if (resumed && holderView.isTakePictureAvailable()) {
                switch (photoCount) {
                    case 1:
                        // A low server version shows the upgrade notice and returns without
                        // capturing.
                        if (RemoteControlBaseApplication.sIsLowServerVersion) {
                            rephotograph();
                            // 添加弹框提示用户升级服务端
                            return;
                        } else {
                            if (streaming && elapsedSeconds < 2) {
                                ToastHelper.showToast(this, getString(R.string.link_camera_stream_short));
                                return;
                            }
                            bindCameraControls();
                        }

                        break;

                    case 2:
                    case 3:
                    case 4:
                        // Photo modes take a still; the default case falls through to the common
                        // steps below without this setup.
                        reportTrackingLabels();
                        break;

                    default:
                        break;
                }
                // Unless an early return fired, every mode reaches these steps: hide the flash,
                // send the capture with the orientation, and record the controller's take name.
                flashButton.setVisibility(View.GONE);
                cameraManager.onCaptureResult(orientationIndex);
                EventTracker.onEvent(this, cameraManager.getController().getTakeName());
                trackingLabels.add("拍照");
            }
        }
    }

    /**
     * Begins a still capture: marks takingPicture and cameraBusy, stops the capture stream, shows
     * the processing dialog and disables the shutter until the photo arrives.
     */
    private void reportTrackingLabels() {
        takingPicture = true;

        cameraManager.stopCapture();
        onStatusChanged(R.string.link_camera_processing2);
        holderView.setTakePictureClickAble(false);
        cameraBusy = true;
        notifyProgress(-90);
        imageEditor.setInitialRotation(-90);
        EventTracker.onEvent(this, "CameraActivity", "拍照");
    }

    /**
     * Toggles streaming. Stopping hides the prompt, resets the zoom slider and stops the timer.
     * Starting calls HeartBeatManager's showErrorToast, starts the timer and shows the zoom
     * slider. The timer view then follows the new state.
     */
    private void bindCameraControls() {
        if (streaming) {
            streaming = false;
            networkPrompt.setVisibility(View.GONE);
            autoCaptureIfStill();
            enterCropMode();
        } else {
            HeartBeatManager.getInstance().showErrorToast();
            streaming = true;
            enterEditMode();
            enableButtons();

        }
        holderView.setTimerVisible(streaming);
    }

    final void autoCaptureIfStill() {
        holderView.refreshAlbumThumbnail();
        seekBarLayout.setVisibility(View.INVISIBLE);
        seekBar.setProgress(50); // 恢复到正中间
    }

    final void enableButtons() {
        holderView.initHintHelper();
        flashButton.setVisibility(View.GONE);
        seekBarLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void showScreenLockDialog() {
        streaming = false;
        super.showScreenLockDialog();
    }

    /**
     * If a still is in flight, the task goes to RunOnUiAfterWaitThread; message 1's notifyAll
     * wakes waiters on this activity. Otherwise the task runs at once.
     */
    private void runAfterCapture(Runnable task) {
        if (takingPicture) {
            new RunOnUiAfterWaitThread(this, task).start();
        } else {
            task.run();
        }
    }

    /**
     * Free space on external storage in KB, computed as available blocks times block size divided
     * by 1024; for example, 1000 blocks of 4096 bytes gives 4000 KB.
     */
    private long openAlbum() {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize / 1024;// SD卡剩余空间(KB)
    }

    @Override
    public void onCaptureComplete() {
        ToastHelper.showToast(getApplicationContext(), getString(R.string.link_camera_permission_denied));
        super.onCaptureComplete();
    }

    /**
     * The count restarts at 0 every time, but a new 1-second timer with no initial delay is
     * scheduled only if none exists, so repeated starts never add a second timer.
     */
    private void enterEditMode() {
        elapsedSeconds = 0;
        if (recordTimer == null) {
            recordTimer = new Timer();
            FrameTickTask task = new FrameTickTask(this);
            recordTimer.schedule(task, 0, timerIntervalMs);
        }

    }

    /**
     * Cancels a pending start message and any running timer, zeroes the count, and posts message 4
     * so the label is redrawn with 0 seconds.
     */
    private void enterCropMode() {
        handler.removeMessages(msgStartTimer);
        // 停止定时计时(录像时间)
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }
        elapsedSeconds = 0;
        handler.sendEmptyMessage(msgRecordingTime);

    }

    @Override
    public void onFocusStart() {
        // These camera callbacks post their work with runOnUiThread, because each task touches
        // views.
        runOnUiThread(new StartStreamTask(this));
    }

    @Override
    public void onFocusEnd() {
        runOnUiThread(new StopStreamTask(this));
    }

    @Override
    public void onValidCorner(PathConfig.StabilityLevel state) {
        runOnUiThread(new NetworkStatusUpdater(this, state));
    }

    // 存储空间不足提示
    private void onConfirmClick() {
        // Storage-full dialog: StorageFullClickListener handles the positive button, and the
        // negative button only closes it. It is kept in spaceDialog so onStop can cancel it.
        spaceDialog = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_Alert)
                .setTitle(R.string.link_camera_out_title)
                .setMessage(R.string.link_camera_space_message)
                .setPositiveButton(R.string.link_camera_space_clear, new StorageFullClickListener(this))
                .setNegativeButton(R.string.link_camera_space_cancel, null).create();
        spaceDialog.show();
    }

    // 服务端版本过低提示
    private void rephotograph() {
        // Upgrade notice with a single button handled by CancelDialogListener; outside taps do not
        // close it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.link_camera_serverversion_low);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setNegativeButton(getString(R.string.link_camera_serverversion_low_ok), new CancelDialogListener(this));
        AlertDialog dlg = builder.create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
    }

    /**
     * Acts unless streaming, already in mode 4, or the camera is not ready; from mode 1 the
     * photo-mode block check is skipped. After super runs, a mode for which isFocusEnabled fails
     * falls back to mode 1.
     */
    @Override
    public void onCameraOpenedCallback() {
        // 录像过程中和特殊机型不允许切换
        if (!streaming && photoCount != 4 && isCameraReady()) {
            if (photoCount == 1 || !isPhotoModeBlocked()) {
                super.onCameraOpenedCallback();
                if (cameraManager.isFocusEnabled(photoCount)) {
                    updateOrientation();
                } else {
                    applyEditorMode(1);
                    calculateOrientation();
                }
            }
        }
    }

    @Override
    public void onCameraClosedCallback() {
        // The empty branch means nothing happens while streaming, in mode 1, or when the camera is
        // not ready.
        if (streaming || photoCount == 1 || !isCameraReady()) {

        } else {
            // Checks the mode one below the current one (3 checks 2). If that mode is unsupported,
            // the screen falls back to mode 1, which needs API 21 or later.
            if (cameraManager.isFocusEnabled(photoCount - 1)) {
                super.onCameraClosedCallback();
                updateOrientation();
            } else if (Build.VERSION.SDK_INT < 21) {
                ToastHelper.showToastRes(this, R.string.link_screen_mirroring_not_supported);
            } else {
                super.onCameraClosedCallback();
                applyEditorMode(1);
                calculateOrientation();
            }
        }
    }

    /**
     * Preset channels are never blocked and restricted channels always are. Other channels are
     * blocked only in a base build when photo mode is unsupported, and that case also shows a hint
     * toast.
     */
    private boolean isPhotoModeBlocked() {
        boolean blocked = false;
        if (!ChannelUtil.isPresetChannel()) {
            if (ChannelUtil.isRestrictedChannel()) {
                blocked = true;
            } else if (!ChannelUtil.isPhotoModeSupported()) {
                if (RemoteControlBaseApplication.sIsBase) {
                    ToastHelper.showToast(getApplicationContext(), getString(R.string.link_camera_photo_mode_hit));
                }
                blocked = RemoteControlBaseApplication.sIsBase;
            }
        }
        return blocked;
    }

    @Override
    protected void onStart() {
        // Registers for connection events before super. If the current mode is not focus-enabled,
        // the screen-lock dialog is shown, which also clears streaming.
        HeartBeatManager.getInstance().setConnectionListener(this);
        if (!cameraManager.isFocusEnabled(photoCount)) {
            showScreenLockDialog();
        }
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        cameraManager.setCameraCallback(this);
    }

    @Override
    protected void onPause() {
        // Clears resumed first so capture taps are ignored. The callback and flash are released
        // only for focus-enabled modes, but the record timer is always stopped.
        resumed = false;
        if (cameraManager.isFocusEnabled(photoCount)) {
            cameraManager.setCameraCallback((CameraPreview.CameraCallback) null);
            cameraManager.setFlash(false);
            streaming = false;
        }
        enterCropMode();
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // For a mode that is not focus-enabled, an active stream is ended here with orientation 0
        // instead of in onPause.
        if (!cameraManager.isFocusEnabled(photoCount) && streaming) {
            cameraManager.onCaptureResult(0);
        }
        HeartBeatManager.getInstance().setConnectionListener(null);
        // Open dialogs are cancelled and dropped so they are not left showing on a stopped
        // activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
            dialog = null;
        }
        if (spaceDialog != null && spaceDialog.isShowing()) {
            spaceDialog.cancel();
            spaceDialog = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_CAMERA:
                // Auto-repeat is ignored, so a held camera key takes one picture and every repeat
                // is consumed.
                if (event.getRepeatCount() == 0) {
                    releaseCameraResources();
                }
                return true;

            case KeyEvent.KEYCODE_BACK:
                // Back waits for an in-flight still photo before finishing.
                runAfterCapture(new FinishActivityTask(this));
                return true;
            // The ALT keys act only when not previewing and not uploading, then fall through to
            // super; otherwise the key is consumed here.
            case KeyEvent.KEYCODE_ALT_LEFT: {
                if (!cameraManager.isPreviewing() && !uploading) {
                    cameraManager.startPreview();
                } else {
                    return true;
                }
            }
            break;
            case KeyEvent.KEYCODE_ALT_RIGHT: {
                if (!cameraManager.isPreviewing() && !uploading) {
                    cameraManager.setZoom(0);
                } else {
                    return true;
                }
            }
            break;
            default:
                break;

        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // An active stream is ended with orientation 0 before the activity finishes.
        if (streaming) {
            streaming = false;
            cameraManager.onCaptureResult(0);
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        removeListener(cameraManager);
        CacheStore.putValue("last_camera_mode", photoCount);// 销毁时保存上次拍摄模式
        super.onDestroy();
    }

    /**
     * Sets and stores the mode at once, so the saved mode is current even if onDestroy never runs.
     */
    private void applyEditorMode(int mode) {
        photoCount = mode;
        CacheStore.putValue("last_camera_mode", photoCount);
    }

}
