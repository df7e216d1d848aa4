/*
 * Receives progress reports while the feedback logs are zipped and uploaded. When the zip reaches
 * cloud storage, it sends the issue report with the user's text, the feedback type and the
 * uploaded file name. If the cloud upload fails, it shows a failure toast and calls the fragment's
 * cancelSending. Zip events are only logged.
 */
package com.evrebex.liblink.ui;

import com.evrebex.liblink.R;
import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.link.FeedbackUploader;
import com.evrebex.liblink.util.LogUploader.UploadListener;
import com.evrebex.liblink.view.ToastHelper;
import com.renvivex.log.loglib.LogUtil;

class FeedbackUploadCallback implements UploadListener {

    final FeedbackFragment fragment;
    /**
     * Passed unchanged to sendIssueReport, so the report carries the category chosen when sending
     * began.
     */
    final String feedbackType;

    FeedbackUploadCallback(FeedbackFragment fragment, String feedbackType) {
        this.fragment = fragment;
        this.feedbackType = feedbackType;
    }

    @Override
    public void onZipUploadFailed() {
        LogUtil.debug("FeedbackFragment", "onUploadFailureForZip");
    }

    @Override
    public void onZipFinished(long size) {
        LogUtil.debug("FeedbackFragment", "onZipFinish");
    }

    /**
     * 上传成功后，调用反馈接口，发送反馈
     */
    @Override
    public void onCloudUploadSuccess(String fileName, String key) {
        LogUtil.debug("FeedbackFragment", "onUploadToCloudSuccess");
        // The edit text is read when the upload finishes rather than when sending began, and the
        // result of the report is delivered to fragment.sendCallback.
        FeedbackUploader.getInstance().sendIssueReport(RemoteControlBaseApplication.getApplicationContext(),
                fragment.contentEdit.getText().toString(), feedbackType, fileName, fragment.sendCallback);
    }

    @Override
    public void onCloudUploadFailed(String result) {
        LogUtil.debug("FeedbackFragment", "onUploadToCloudFailure");
        ToastHelper.showToastRes(fragment.activity, R.string.link_feedback_send_fail);
        fragment.cancelSending();
    }

}
