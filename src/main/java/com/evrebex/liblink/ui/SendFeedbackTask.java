/*
 * Zips today's logs on a background thread. Then, on the main thread, it either sends the feedback
 * report at once when no zip path was produced, or hands the path to the fragment's feedbackSender
 * for upload.
 */
package com.evrebex.liblink.ui;

import android.os.AsyncTask;

import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.link.FeedbackUploader;
import com.renvivex.log.loglib.LogUtil;

class SendFeedbackTask extends AsyncTask<String, Integer, String> {

    final FeedbackFragment fragment;
    final String feedbackType;

    SendFeedbackTask(FeedbackFragment fragment, String feedbackType) {
        this.fragment = fragment;
        this.feedbackType = feedbackType;
    }

    @Override
    protected String doInBackground(String... params) {
        // The execute arguments are not read; the name passed to LogUtil for the zip is fixed.
        return getTodayLogPath(params);
    }

    @Override
    protected void onPostExecute(String path) {
        // AsyncTask runs this on the UI thread, so the fragment's edit text can be read safely
        // inside sendFeedback.
        sendFeedback(path);
    }

    /**
     * 获取今天日志的路径
     */
    protected String getTodayLogPath(String... params) {
        // Stays null if zipping throws, and a null path makes sendFeedback send the report without
        // a log file.
        String path = null;
        try {
            path = LogUtil.zipLogs("TodayLog");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * 发送反馈
     */
    protected void sendFeedback(String path) {
        super.onPreExecute();
        LogUtil.debug("FeedbackFragment", "onPostExecute path:" + path);
        if (path == null) {
            // 日志路径为空，直接发送反馈
            FeedbackUploader.getInstance().sendIssueReport(RemoteControlBaseApplication.getApplicationContext(),
                    fragment.contentEdit.getText().toString(), feedbackType, "", fragment.sendCallback);
        } else {
            // 日志路径不为空，先上传日志
            fragment.feedbackSender.upload(path);
        }
    }

}
