/*
 * Opens a file path delivered as an event on a worker thread and keeps that path in currentPath,
 * which later callbacks and dialogs read. Images either open a viewer directly or send the image
 * list to CaptureManager. Other files start a file-operation request whose range callback shows a
 * deleted-file dialog on the UI thread, as a failed image request reported through a model event
 * also does. Choosing upload removes the path from the recent list and runs the pending task;
 * cancel removes it and clears its transfer state.
 */
package com.evrebex.liblink.manager.upload;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.evrebex.liblink.R;
import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.activities.SingleImageUploadAndViewerActivity;
import com.evrebex.liblink.activities.SingleImageViewerActivity;
import com.evrebex.liblink.callback.TimeCallback;
import com.evrebex.liblink.event.ModelEvent;
import com.evrebex.liblink.event.UrlEvent;
import com.evrebex.liblink.manager.CaptureManager;
import com.evrebex.liblink.manager.FileTransferManager;
import com.evrebex.liblink.manager.FileTransferManager2;
import com.evrebex.liblink.manager.RecentMediaManager;
import com.evrebex.liblink.manager.TimestampCache;
import com.evrebex.liblink.model.FileItem;
import com.evrebex.liblink.model.JsonCommand;
import com.evrebex.liblink.util.DeviceIdUtil;
import com.evrebex.liblink.util.MediaScanner;
import com.evrebex.liblink.view.ToastHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Opens a recently used file: images go to the image viewer, other files are handed
 * to the file transfer screen.
 */
public class FileOpener {

    public interface Callback {
        void onFileRemoved();
    }

    /**
     * May be null; it is called only on the dialog's cancel path, which checks first.
     */
    Callback callback;

    /**
     * Cast to Activity for runOnUiThread and isFinishing, so a context that is not an Activity
     * fails at those casts.
     */
    Context context;

    RecentMediaManager fileManager;

    /**
     * Overwritten by each openFile; callbacks read the field rather than a copy, so they act on
     * the most recently opened path.
     */
    String currentPath;

    public FileOpener(Context context, Callback callback) {
        this.context = context;
        fileManager = RecentMediaManager.getInstance();
        this.callback = callback;
    }

    public List<String> getFileList() {
        return fileManager.getRecentList();
    }

    /**
     * Under the EventBus naming convention this runs on the posting thread when registered; the
     * file work moves to a new thread.
     */
    public void onEvent(UrlEvent event) {
        new OpenFileThread(this, event).start();
    }

    private class OpenFileThread extends Thread {

        private final FileOpener owner;

        OpenFileThread(FileOpener owner, UrlEvent event) {
            super();
            this.owner = owner;
            this.event = event;
        }

        private final UrlEvent event;

        @Override
        public void run() {
            owner.openFile(event);
        }

    }

    private void openFile(UrlEvent event) {
        currentPath = event.url;

        // When sIsLowServerVersionLowerThan30C is true, images open the upload-and-view screen;
        // otherwise the image list is handed to CaptureManager.
        if (MediaScanner.getFileCategory(event.url) == FileItem.FileCategory.IMAGE) {
            if (RemoteControlBaseApplication.sIsLowServerVersionLowerThan30C) {
                openActivity(SingleImageUploadAndViewerActivity.class);
            } else {
                uploadPageImages();
            }
        } else {
            // Non-image files go through a file-operation request, and only its onTickRange
            // callback leads on to the transfer screen.
            FileTransferManager2.getInstance().requestFileOperation(event.url, DeviceIdUtil.getDeviceId(context), new UploadListener(this));

        }
    }

    private class UploadListener implements TimeCallback {

        private final FileOpener opener;

        UploadListener(FileOpener opener) {
            this.opener = opener;
        }

        @Override
        public void onTick(String path, int seconds) {

        }

        @Override
        public void onTickEnd(String fuid, int result) {

        }

        /**
         * Unmarks the path in TimestampCache, then shows the deleted-file dialog whose upload
         * button runs OpenFileTask; onTick and onTickEnd do nothing.
         */
        @Override
        public void onTickRange(String fuid, int range1, int range2) {
            TimestampCache.getInstance().unmark(currentPath);
            opener.runOnActivityThread(new OpenFileTask(this));

        }
    }

    private class OpenFileTask implements Runnable {

        OpenFileTask(UploadListener listener) {
            this.listener = listener;
        }

        private final UploadListener listener;

        /**
         * Runs on the UI thread only after the user picks upload in the dialog; any result other
         * than 1 opens the transfer screen.
         */
        @Override
        public void run() {
            // 1 means the upload limit was hit
            if(FileTransferManager.getInstance().startTransfer(currentPath) == 1){
                ToastHelper.showToastRes(context, R.string.link_file_normal_upload_limit);
            }else{
                // CLEAR_TOP with SINGLE_TOP reuses an existing transfer screen on the task stack
                // instead of stacking a new copy, and FILE_TAB picks the tab from getFileTabIndex.
                Intent intent = new Intent(context, RemoteControlBaseApplication.getApp().getActivityClass("FileTransferActivity"));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("FILE_TAB", getFileTabIndex(currentPath));
                intent.putExtra("video_path", currentPath);
                context.startActivity(intent);
            }

        }

    }

    /**
     * Maps category to tab: VIDEO 1, MUSIC 2, DOCUMENT 3, RAR 4 and 0 for any other, so a document
     * path gives 3.
     */
    private int getFileTabIndex(String url) {
        FileItem.FileCategory category = MediaScanner.getFileCategory(url);

        int index = 0;
        switch (category) {
            case VIDEO:
                index = 1;
                break;
            case MUSIC:
                index = 2;
                break;
            case DOCUMENT:
                index = 3;
                break;
            case RAR:
                index = 4;
                break;
            default:
                break;
        }
        return index;
    }

    /**
     * Runs on the main thread under the EventBus convention; the sticky event is removed first so
     * it is not delivered again.
     */
    public void onEventMainThread(ModelEvent evt) {
        EventBus.getDefault().removeStickyEvent(evt);
        JsonCommand command = evt.getModel();
        HashMap<String, Object> params = command.params;
        // Only command 28 with request 11 is acted on. A true result opens the viewer for
        // currentPath with EXTRA_TEMPLATE_BUILT; false shows the deleted-file dialog, whose upload
        // button opens the upload-and-view screen.
        if (command.getCmd() == 28) {
            int request = (Integer) params.get("request");

            boolean result = (boolean) params.get("result");
            if (request == 11) {
                if (result) {
                    Intent intent = new Intent(context, SingleImageViewerActivity.class);
                    intent.putExtra("path", currentPath);
                    intent.putExtra("EXTRA_TEMPLATE_BUILT", true);
                    context.startActivity(intent);
                } else {
                    runOnActivityThread(new OpenImageUploadTask(this));
                }
            }

        }

    }

    private class OpenImageUploadTask implements Runnable {

        OpenImageUploadTask(FileOpener owner) {
            this.owner = owner;
        }

        private final FileOpener owner;

        @Override
        public void run() {
            owner.openActivity(SingleImageUploadAndViewerActivity.class);
        }
    }

    // Shows the "file deleted" dialog on the UI thread; the runnable runs if the user uploads again
    private void runOnActivityThread(Runnable runnable) {
        ((Activity) context).runOnUiThread(new ShowDeleteDialogTask(this, runnable));
    }

    private class ShowDeleteDialogTask implements Runnable {

        ShowDeleteDialogTask(FileOpener owner, Runnable runnable) {
            this.owner = owner;
            this.runnable = runnable;
        }

        private final FileOpener owner;
        private final Runnable runnable;

        @Override
        public void run() {
            // Both buttons remove currentPath from the recent list. Upload then runs the wrapped
            // task, while cancel notifies the callback, restarts preview and drops the path's
            // progress and send task.
            AlertDialog dialog = new AlertDialog.Builder(owner.context, R.style.AppTheme_Dialog_Alert)
                .setTitle(R.string.link_uploaded_files_preview_file_deleted)
                .setPositiveButton(
                    R.string.link_file_upload,
                    new UploadClickListener(this)
                )
                .setNegativeButton(
                    R.string.link_common_cancel, new CancelClickListener(this))
                .create();
            // While the Activity is finishing the dialog is skipped, so neither button's action
            // ever runs.
            if (!((Activity) owner.context).isFinishing()) {
                dialog.show();
            }
        }

    }

    private class UploadClickListener implements DialogInterface.OnClickListener {

        UploadClickListener(ShowDeleteDialogTask task) {
            this.task = task;
        }

        private final ShowDeleteDialogTask task;

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            task.owner.fileManager.remove(task.owner.currentPath);
            task.runnable.run();
        }

    }

    private class CancelClickListener implements DialogInterface.OnClickListener {

        CancelClickListener(ShowDeleteDialogTask task) {
            this.task = task;
        }

        private final ShowDeleteDialogTask task;

        @Override
        public void onClick(DialogInterface dialog,
                            int which) {
            task.owner.fileManager.remove(task.owner.currentPath);
            if (task.owner.callback != null) {
                task.owner.callback.onFileRemoved();
            }

            CaptureManager.getInstance().startPreview();
            FileTransferManager.getInstance().removeProgress(task.owner.currentPath);
            FileTransferManager2.getInstance().removeSendTask(task.owner.currentPath);
            dialog.dismiss();
        }

    }

    private void uploadPageImages() {
        List<String> mediaList = new ArrayList<>();
        for(String file : fileManager.getImageList()) {
            mediaList.add(FileTransferManager2.getInstance().toRemotePath(file));
        }
        int index = fileManager.indexOfImage(currentPath);
        // The position passed is indexOfImage plus one, e.g. index 2 is sent as 3.
        CaptureManager.getInstance().setFiles(mediaList, index + 1);
    }

    private class StartActivityTask implements Runnable {

        StartActivityTask(FileOpener owner, Class clazz) {
            this.owner = owner;
            this.clazz = clazz;
        }

        private final FileOpener owner;
        private final Class clazz;


        @Override
        public void run() {
            Intent intent = new Intent(context, clazz);
            intent.putExtra("path", owner.currentPath);
            context.startActivity(intent);
        }
    }

    /**
     * Posts StartActivityTask to the UI thread so the screen can be started from the worker
     * thread; the path extra is read when the task runs.
     */
    private void openActivity(Class clazz) {
        ((Activity) context).runOnUiThread(new StartActivityTask(this, clazz));
    }

}
