/*
 * An abstract row view that tracks one file's upload state in the integer uploadStatus and
 * switches between a content layout (the upload or open button) and a round progress view.
 * Subclasses create the child views in initViews and fill them in bindData; the constructor calls
 * initViews before bind, so initViews must assign progressView, contentLayout and statusText.
 * startUpload runs the transfer in an AsyncTask and hands the result code to updateStatus.
 * refreshStatus rebuilds the state from the transfer record, and onAction, registered in bind as
 * the progress view's animation-finished callback, switches the row to the openable state.
 */
package com.evrebex.liblink.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrebex.liblink.R;
import com.evrebex.liblink.callback.ActionCallback;
import com.evrebex.liblink.manager.FileTransferManager;
import com.evrebex.liblink.manager.FileTransferManager2;
import com.evrebex.liblink.model.FileItem;
import com.evrebex.liblink.model.FileRecord;
import com.evrebex.liblink.util.BackgroundExecutor;
import com.evrebex.liblink.util.EventTracker;

import java.text.DecimalFormat;

@SuppressLint({ "ViewConstructor", "NewApi" })
public abstract class AbstractUploadView extends LinearLayout implements ActionCallback {

    private String fileName;
    // Indexed by how many times formatSize divided by 1024, so it holds five entries from bytes to
    // terabytes.
    private static final String[] sizeUnits = new String[]{"B", "KB", "MB", "GB", "TB"};
    public FileItem fileItem;
    protected TextView statusText;
    protected FrameLayout contentLayout;
    protected RoundUploadStatusView progressView;
    // These are constant variables, which lets updateVisibilityForStatus use them as switch
    // labels; statusNone matches the -1 that setCurrentStatus ignores.
    protected final int statusNone = -1;
    protected final int statusIdle = 0;
    protected final int statusStarting = 1;
    protected final int statusUploading = 2;
    protected final int statusOpenable = 3;
    protected final int statusDone = 4;
    // Written on the AsyncTask worker thread in uploadInBackground and read on the UI thread in
    // updateStatus.
    public int uploadStatus;
    protected Context context;
    private UploadFinishListener uploadFinishListener;

    // fileName is assigned after bind, so it is still null while initViews and bindData run;
    // startUpload sends its tracking event only when fileName is non-null.
    public AbstractUploadView(Context context, int projectionStatus,
                              FileItem item, String fileName) {
        super(context);
        this.context = context;
        initViews();
        bind(projectionStatus, item);
        this.fileName = fileName;
    }

	// Resets the progress view to its small normal form before binding, so a row bound again for
	// another item starts from a clean indicator.
	public void bind(int projectionStatus, FileItem item) {
        progressView.setIsLargeSize(false);
        progressView.resetToNormal();
        this.fileItem = item;
        applyBinding();
        progressView.setOnUploadAnimationFinishedListener(this);

    }

    // Directories are ignored; deselecting hides the content layout except in the openable state,
    // so an openable row keeps its Open button visible.
    public void setClick(boolean clicked) {
        if (!fileItem.isDirectory()) {
            if (clicked) {
                updateVisibilityForStatus();
            } else if (uploadStatus != statusOpenable) {
                contentLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    // A first click in the idle state moves to starting; in both idle and starting the button is
    // shown only while the progress view is not visible, and the uploading and done states keep it
    // hidden.
    private void updateVisibilityForStatus() {
        switch (uploadStatus) {
            case statusIdle:
                uploadStatus = statusStarting;
                if (progressView.getVisibility() != View.VISIBLE) {
                    contentLayout.setVisibility(View.VISIBLE);
                }
                break;
            case statusStarting:
                if (progressView.getVisibility() != View.VISIBLE) {
                    contentLayout.setVisibility(View.VISIBLE);
                }
                break;
            case statusUploading:
                contentLayout.setVisibility(View.INVISIBLE);
                break;
            case statusOpenable:
                contentLayout.setVisibility(View.VISIBLE);
                break;
            case statusDone:
                contentLayout.setVisibility(View.INVISIBLE);
                break;
        }
    }

    // Any value other than -1 hides the button and is passed straight to the progress view.
    public void setCurrentStatus(int status) {
        if (-1 != status) {
            contentLayout.setVisibility(View.INVISIBLE);
            progressView.setStatus(status);
        }
    }

    public void markFinished() {
        progressView.setStatusFinished(true);
    }

    public void resetToDone() {
        uploadStatus = statusDone;
        progressView.bringToFront();
        progressView.showPausedOnceLaidOut();
    }

    // fileItem must be non-null here, or this throws a NullPointerException.
    public boolean isSameFile(String path) {
        return this.fileItem.getPath().equals(path);

    }

    // With a null item bindData is skipped, but the indicator is still shown.
    private void applyBinding() {
        if (fileItem != null) {
            bindData(fileItem);
            setSelected(false);
        }
        progressView.showIndicator();
    }

    // Sizes under 1024, negatives included, print as whole bytes, for example 1023 gives "1023B".
    // Otherwise the value is divided until below 1024: 1536 becomes 1.5 with index 1 and prints
    // "1.50KB". The decimal separator follows the default locale of DecimalFormat.
    public static String formatSize(long sizeInBytes) {
        String resultStr;
        if (sizeInBytes < 1024) {
            resultStr = sizeInBytes + sizeUnits[0];
        } else {
            float size = sizeInBytes;
            int unitIndex = 0;
            while (size >= 1024.0f) {
                size /= 1024.0f;
                unitIndex++;
            }
            DecimalFormat fileSizeFormat = new DecimalFormat("#.00");
            resultStr = fileSizeFormat.format(size) + sizeUnits[unitIndex];
        }
        return resultStr;
    }

    // Called from the constructor before bind; it must create progressView, contentLayout and
    // statusText.
    public abstract void initViews();

    // Called from applyBinding, only with a non-null item.
    public abstract void bindData(FileItem item);

    // Hides the button and shows the idle indicator before the transfer starts. The task runs on
    // the shared thread pool, and its single null argument is not read by uploadInBackground.
    public void startUpload() {
        if (fileName != null) {
            EventTracker.onEvent(context, "FileTransferActivity", fileName);
        }
        contentLayout.setVisibility(View.INVISIBLE);
        progressView.setVisibility(View.VISIBLE);
        progressView.showIdleIndicator();

        AbstractUploadView.UploadAsyncTask uploadTask = new AbstractUploadView.UploadAsyncTask();
        uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (String) null);
    }

    // Marks the row done before the transfer is cancelled, so a running UploadAsyncTask sees a
    // status other than uploading and updateStatus takes its interrupted branch.
    public void cancelUpload(String filePath) {
        uploadStatus = statusDone;
        progressView.showPausedOnceLaidOut();
        FileTransferManager.getInstance().cancelTask(filePath);
    }

    // previousStatus is saved on the worker thread so updateStatus can restore it when the
    // transfer is refused or interrupted.
    class UploadAsyncTask extends AsyncTask<String, String, Integer> {
        /**
         * Kept so ProgressPostTask can reach updateStatus from outside the inner class.
         */
        final AbstractUploadView outer = AbstractUploadView.this;
        int previousStatus;

        @Override
        protected Integer doInBackground(String... args) {
            return uploadInBackground(args);
        }

        @Override
        protected void onPostExecute(Integer result) {
            onUploadResult(result);
        }

        protected Integer uploadInBackground(String... args) {
            // The status before the upload is saved, then set to uploading; updateStatus later
            // treats any other value as a sign that the upload was interrupted meanwhile.
            previousStatus = uploadStatus;
            uploadStatus = statusUploading;
            return FileTransferManager.getInstance().startTransfer(fileItem.getPath());
        }

        /**
         * onPostExecute runs on the UI thread. Below Jelly Bean the update is posted to this
         * view's queue through ProgressPostTask; otherwise updateStatus is called directly with
         * the same arguments.
         */
        protected void onUploadResult(final Integer result) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                post(new ProgressPostTask(this, result));
            } else {
                updateStatus(result, previousStatus);
            }

        }
    }

	// UploadRequestTask gets the device id and sends a file operation request for this row's path.
	public void loadFileInfoAsync() {
		BackgroundExecutor.execute(new UploadRequestTask(this));
    }

    protected void setUploadWidgetsVisibility(int visibility) {
        progressView.setVisibility(visibility);
        contentLayout.setVisibility(visibility);
    }

    // With no send record the row returns to idle: upload text, progress 0, and both widgets
    // invisible. A record in state 1 makes the row openable, state 2 shows running progress, and
    // any other state shows paused progress and marks the row done.
    private void refreshStatus(int currentProgress) {
        FileRecord fileRecord = FileTransferManager2.getInstance().findSendTask(fileItem.getPath());
        if (fileRecord == null) {
            uploadStatus = statusIdle;
            statusText.setText(R.string.link_file_upload_button);
            progressView.setRunningStatus(false);
            progressView.showPausedOnceLaidOut();
            progressView.setStatus(0);
            setUploadWidgetsVisibility(View.INVISIBLE);
        } else {
            // The switch reads the record's integer state; both the progress value and the
            // visibility depend on it.
            switch (fileRecord.state) {
                // transfer finished, file can be opened
                case 1:
                    uploadStatus = statusOpenable;
                    statusText.setText(R.string.link_file_open_button);
                    progressView.setStatusFinished(false);
                    progressView.setVisibility(View.INVISIBLE);
                    contentLayout.setVisibility(View.VISIBLE);
                    break;
                // transfer still running
                case 2:
                    progressView.setRunningStatus(true);
                    progressView.setStatus(currentProgress);
                    uploadStatus = statusUploading;
                    contentLayout.setVisibility(View.INVISIBLE);
                    progressView.setVisibility(View.VISIBLE);
                    break;
                default:
                    progressView.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.INVISIBLE);
                    progressView.showPausedOnceLaidOut();
                    progressView.setStatus(currentProgress);
                    uploadStatus = statusDone;
            }
        }
    }

    public void refresh(int currentProgress) {
        refreshStatus(currentProgress);
    }

    // The listener is told before the text changes, and bringToFront puts the Open button above
    // the progress view.
    @Override
    public void onAction() {
        uploadStatus = statusOpenable;
        if (uploadFinishListener != null) {
            uploadFinishListener.onFinished();
        }
        statusText.setText(R.string.link_file_open_button);
        contentLayout.setVisibility(View.VISIBLE);
        contentLayout.bringToFront();
    }

    public void setOnUploadFinishListener(UploadFinishListener listener) {
        this.uploadFinishListener = listener;
    }

    // If another call such as cancelUpload changed the status while the transfer ran, the saved
    // status is restored, the progress view shows paused and the manager task is released.
    // Otherwise result 0 starts the running indicator, 1 restores the status and shows the limit
    // toast, and 2 restores it and shows the forbidden toast. Example: a row in starting (1) that
    // gets result 2 goes back to 1 with its button visible. Any other code leaves the row in
    // uploading.
    void updateStatus(final Integer result, int previousStatus) {
        if (uploadStatus != statusUploading) {
            uploadStatus = previousStatus;
            progressView.showPausedOnceLaidOut();
            FileTransferManager.getInstance().releaseTask();
            return;
        }
        // The result is unboxed here, so it must be non-null.
        switch (result) {
            case 0:
                progressView.setRunningStatus(true);
                break;
            case 1:
                uploadStatus = previousStatus;
                // A row that was done before stays on the paused progress view; any other earlier
                // status shows the button again.
                if (statusDone == uploadStatus) {
                    progressView.showPausedOnceLaidOut();
                } else {
                    contentLayout.setVisibility(View.VISIBLE);
                    progressView.setVisibility(View.INVISIBLE);
                }
                ToastHelper.showToastResFor(context,
                        R.string.link_file_normal_upload_limit,
                        Toast.LENGTH_LONG);
                break;
            case 2:
                uploadStatus = previousStatus;
                contentLayout.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.INVISIBLE);
                ToastHelper.showToastResFor(context,
                        R.string.link_file_normal_upload_fobbiden,
                        Toast.LENGTH_LONG);
                break;
        }
    }


    // Called from onAction once the upload animation finishes, before the row shows its Open
    // button.
    public interface UploadFinishListener {
        void onFinished();
    }
}
