/*
 * Shows one image while it uploads, with a circular progress view on top, and keeps viewer tools
 * disabled until the open-type result arrives. prepareImage resets state and starts sendFile.
 * TransmitEvents for this image's path then drive progress, success or failure. Transfer, request
 * and timeout failures remove the progress view, toast and finish with state 1, which makes finish
 * pause all transfer tasks and drop the path from recent media. RemoteKey events add labels to
 * actionLog, which is reported as an event chain for camera images.
 */
package com.evrebex.liblink.activities;

import com.evrebex.liblink.R;
import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.event.RemoteKey;
import com.evrebex.liblink.event.TransmitEvent;
import com.evrebex.liblink.manager.FileTransferManager2;
import com.evrebex.liblink.manager.RecentMediaManager;
import com.evrebex.liblink.manager.TimestampCache;
import com.evrebex.liblink.model.FileRecord;
import com.evrebex.liblink.util.EventTracker;
import com.evrebex.liblink.view.ToastHelper;
import com.evrebex.liblink.view.file.CircularProgressView;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 单张图片的查看页面
 */
public class SingleImageUploadAndViewerActivity extends SingleImageViewerActivity {
    /**
     * The value shown, which can run ahead of the real position but stays capped at 99.
     */
    private int displayProgress = 0;
    private boolean uploadDone;
    private CircularProgressView progressView;
    /**
     * Counts consecutive updates that carry the same raw position.
     */
    private int stallCount = 0;
    /**
     * The last raw position received, used only for stall detection.
     */
    private int lastProgress;
    /**
     * Its first entry is always "ImageViewer", so a size above 1 means at least one user action
     * was logged.
     */
    private CopyOnWriteArrayList<String> actionLog;

    @Override
    protected void prepareImage() {
        // A state of 0 means no failure has happened; finish and onOpenTypeResult both test it.
        state = 0;
        actionLog = new CopyOnWriteArrayList<String>();
        actionLog.add("ImageViewer");
        addProgressView();
        presentationEnded = false;
        toolsView.disableTools();

        int pageIndex = medalController.findIndex(imagePath, imageManager2.getImageList());
        viewerView.setCurrentPage(pageIndex + 1, false);
        // With either path null no transfer starts, so no matching TransmitEvent arrives.
        if (imagePath != null && savePath != null) {
            FileTransferManager2.getInstance().sendFile(imagePath, savePath, true);
        }
    }

    private void addProgressView() {
        progressView = new CircularProgressView(this, toolsView);
        // When the upload has already finished, the view is built but not added. This is why the
        // failure handlers check getParent before removing it.
        if (!uploadDone) {
            rootLayout.addView(progressView);
        }
    }

    @Override
    public void onEventMainThread(RemoteKey key) {
        super.onEventMainThread(key);
        switch (key) {
            case CANCEL_UPLOADING:
                FileTransferManager2.getInstance().cancelTransmit(imagePath, false);
                break;
            case CAMERA:
                actionLog.add("拍照");
                reportCameraUsage();
                break;
            case ANNOTATION:
            case LASER_PEN:
            case SPOT_LIGHT:
            case SHOW_MEDAL:
            case ROTATION:
                actionLog.add("批注");
                break;
            case INSERT_INTO_EN:
                actionLog.add("插入EN");
                break;
        }
    }

    public void onEventMainThread(TransmitEvent event) {
        FileRecord model = event.model;
        // Events with no model, or for another file, are ignored.
        if (model == null || !model.path.equals(imagePath)) {
            return;
        }
        switch (event.status) {
            case PROCESS_UPDATE:
                onProgressUpdate(model);
                break;
            case TRANSMIT_SUCCESS:
                onTransmitSuccess(model);
                break;
            case TRANSMIT_FAILED:
                onTransmitFailed(model);
                EventTracker.onEvent(SingleImageUploadAndViewerActivity.this, "ImageUploadFailed");
                break;
            case REQUEST_FAILED:
                onUploadFailedWithCode(model, event.code);
                EventTracker.onEvent(SingleImageUploadAndViewerActivity.this, "ImageUploadFailed");
                break;
            case REQUEST_TIMEOUT:
                onImageEvent(model);
                EventTracker.onEvent(SingleImageUploadAndViewerActivity.this, "ImageUploadFailed");
                break;
            case UNKNOWN_FAILED:
                postRotation(R.string.link_main_server_validate_result_unknown);
                EventTracker.onEvent(SingleImageUploadAndViewerActivity.this, "ImageUploadFailed");
                finish();
                break;
        }
    }

    private void onImageEvent(FileRecord model) {
        // 上传时超时
        if (progressView.getParent() != null) {
            rootLayout.removeView(progressView);
        }
        ToastHelper.showToastRes(this, R.string.link_image_upload_failed);
        // Set before finish so finish pauses all tasks and removes the path from recent media.
        state = 1;
        finish();
    }

    private void onUploadFailedWithCode(FileRecord model, int code) {
        // 请求失败
        if (progressView.getParent() != null) {
            rootLayout.removeView(progressView);
        }
        ToastHelper.showToastRes(this, R.string.link_image_upload_failed);
        state = 1;
        finish();
    }

    private void onTransmitFailed(FileRecord model) {
        // 上传失败
        if (progressView.getParent() != null) {
            rootLayout.removeView(progressView);
        }
        ToastHelper.showToastRes(this, R.string.link_image_upload_failed);
        state = 1;
        finish();
    }

    private void onProgressUpdate(FileRecord model) {
        if (model.path.equals(imagePath)) {

            int newProgress = model.position;

            // Stall example: positions 40, 40, 40, 40, 40 first set the display to 40. The four
            // repeats then raise stallCount to 4, which is above 3, so the display becomes 41 and
            // the count resets.
            if (lastProgress == newProgress) {
                // Possible stall
                stallCount++;
                if (stallCount > 3) {
                    // Advance the shown progress slowly while stalled
                    displayProgress++;
                    stallCount = 0;
                }
            } else {
                // Here the new position is not above the shown one, so the second test always
                // holds. The display rises by one when the new position is above half of it; for
                // example, shown 41, new 41 and last 40 give 42.
                if (newProgress <= displayProgress) {

                    if (newProgress > (displayProgress / 2)
                            && (newProgress - displayProgress) < 10) {
                        displayProgress++;
                    }

                    stallCount = 0;
                } else {
                    displayProgress = newProgress;
                    stallCount = 0;
                }
            }

            // Capping at 99 means the circle completes only through completeProgress on success.
            if (displayProgress >= 100) {
                // Cap the shown progress at 99 until the transfer succeeds
                displayProgress = 99;
            }
            progressView.setProgress(displayProgress);
            // Stores the raw position, not the shown one, so stalls are measured on real progress.
            lastProgress = newProgress;
        }
    }

    private void onTransmitSuccess(FileRecord model) {
        if (model.path.equals(imagePath)) {
            // Stops a later addProgressView from adding the view again.
            uploadDone = true;
            hideProgress();
            dismissLoadingDialog();
            TimestampCache.getInstance().markRecent(model.path);
        }

    }

    private void hideProgress() {
        progressView.completeProgress();
    }

    @Override
    public void finish() {
        // Only a failure (state not 0) pauses the tasks and removes the path. Camera usage is
        // reported on every finish.
        if (state != 0) {
            FileTransferManager2.getInstance().pauseAllTasks();
            RecentMediaManager.getInstance().remove(imagePath);
        }
        reportCameraUsage();
        super.finish();
    }

    /**
     * Ignored once a failure has set state. The parameter state hides the field, so the this.state
     * test reads the field.
     */
    @Override
    protected void onOpenTypeResult(int state) {
        if (this.state == 0) {
            // uploadAllImages runs only when the resource flag is true, the result is 0 and the
            // server flag is unset. Otherwise the remote path is sent to setDeviceParam with 1.
            if (getResources().getBoolean(R.bool.has_opentype_setting) && (state == 0)
                    && !RemoteControlBaseApplication.sIsLowServerVersionLowerThan30C) {
                uploadAllImages();
            } else {
                imageManager.setDeviceParam(FileTransferManager2.getInstance().toRemotePath(imagePath), 1);
            }

            // A result of 0 enables the tools. Any other result posts the success string and
            // finishes with the field state still 0, so no tasks are paused.
            if (state == 0) {
                presentationEnded = true;
                toolsView.enableTools();
                applyOrientation(getResources().getConfiguration().orientation);
            } else {
                postRotation(R.string.link_image_upload_success);
                if (RemoteControlBaseApplication.sIsLowServerVersion) {
                    FileTransferManager2.getInstance().requestFileOperation(imagePath, savePath, null);
                }
                finish();
            }
        }
    }

    @Override
    public void showScreenLockDialog() {
        super.showScreenLockDialog();
        // Pauses all transfer tasks after the superclass shows the lock dialog.
        FileTransferManager2.getInstance().pauseAllTasks();
    }

    private void reportCameraUsage() {
        // Reports only for camera images with at least one logged action. The log is then reset to
        // "ImageViewer" so the same actions are not reported again on finish.
        if (actionLog != null && actionLog.size() > 1 && fromCamera) {
            EventTracker.trackEventChain(SingleImageUploadAndViewerActivity.this, actionLog, 1, "Camera");
            actionLog.clear();
            actionLog.add("ImageViewer");
        }
    }
}
