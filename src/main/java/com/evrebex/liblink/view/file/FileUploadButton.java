/*
 * Button that shows how many paths the shared SelectionManager holds and starts uploading a given
 * path list. refreshText reads the selection when the button is built and whenever it is called:
 * with paths selected it shows their count against ActivityUtils.getMaxUploadCount() and enables
 * itself, otherwise it shows an empty-state label and takes its enabled state from
 * enableWhileEmpty. upload first checks FileTransferManager: while it is busy only a toast
 * appears, otherwise a progress dialog that a touch outside cannot dismiss is shown and a
 * CompressImagesTask gets this button, the files and the dialog on a new thread.
 */
package com.evrebex.liblink.view.file;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.evrebex.liblink.R;
import com.evrebex.liblink.dialog.RotatableDialog;
import com.evrebex.liblink.event.SelectionManager;
import com.evrebex.liblink.manager.FileTransferManager;
import com.evrebex.liblink.util.ActivityUtils;
import com.evrebex.liblink.view.ToastHelper;

import java.util.ArrayList;

public class FileUploadButton extends Button {

    Context context;
    boolean finishWhenUpload;

    private boolean enableWhileEmpty;

    public FileUploadButton(Context context) {
        this(context, null);
    }

    public FileUploadButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FileUploadButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bindContext(context);
    }

    private void bindContext(Context context) {
        this.context = context;
        // Runs during construction while enableWhileEmpty is still false, so an empty selection
        // starts out disabled until setEnableWhileEmpty(true) is called.
        refreshText();
    }

    public void upload(ArrayList<String> files) {
        startUpload(files);
    }

    /**
     * 设置文件为空的情况下是否可以点击
     *
     * @param enable 是否可以点击
     */
    public void setEnableWhileEmpty(boolean enable) {
        enableWhileEmpty = enable;
        // Refreshing here applies the new flag to the enabled state at once instead of waiting for
        // the next refreshText call.
        refreshText();
    }

    private void startUpload(ArrayList<String> files) {
        // Clears any toast already on screen so the busy message or the dialog does not appear
        // behind a stale one.
        ToastHelper.cancelToast();
        FileTransferManager fileTransferManager = FileTransferManager.getInstance();
        if (!fileTransferManager.isIdle()) {
            ToastHelper.showToast(context, context.getString(R.string.link_file_normal_upload_limit));
            return;
        }
        // A null list does nothing after the busy check, while an empty list still opens the
        // dialog and starts the task.
        if(files != null) {
            RotatableDialog dialog = new RotatableDialog(context, R.string.link_camera_progress_info);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            new Thread(new CompressImagesTask(this, files, dialog)).start();
        }
    }

    public void setFinishWhenUpload(boolean fin)
    {
        finishWhenUpload = fin;
    }

    public void refreshText() {
        ArrayList<String> listFiles = SelectionManager.getInstance().getSelectedPaths();
        int maxFileCount = ActivityUtils.getMaxUploadCount();
        // A null selection and an empty one both get the "not selected" text.
        if(null == listFiles || listFiles.size() == 0) {
            setText(context.getString(R.string.link_file_upload_not_select));
            setEnabled(enableWhileEmpty);
        }
        else {
            setText(context.getString(R.string.link_file_upload_select, listFiles.size(), maxFileCount));
            setEnabled(true);
        }
    }
}
