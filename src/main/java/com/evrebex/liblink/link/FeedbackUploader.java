package com.evrebex.liblink.link;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evrebex.liblink.PackageInfoHelper;
import com.evrebex.liblink.R;
import com.evrebex.liblink.util.BackgroundExecutor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends feedback reports and asks for the connect screen's ad; replies come on the main thread.
 */
public class FeedbackUploader {

    public interface FeedbackCallback {
        void onSuccess(String result);

        void onFailure(String errorMessage);
    }

    private static FeedbackUploader instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized FeedbackUploader getInstance() {
        if (instance == null) {
            instance = new FeedbackUploader();
        }
        return instance;
    }

    /**
     * Posts the text, the phone number and the name of the uploaded log archive ("" for none).
     */
    public void sendIssueReport(Context context, String content, String phone, String logName,
                                FeedbackCallback callback) {
        String body = "content=" + encode(content) + "&phone=" + encode(phone) + "&log=" + encode(logName)
                + "&version=" + encode(PackageInfoHelper.getVersionName(context));
        request("https://" + context.getString(R.string.link_feedback_host) + "/api/feedback", body, callback);
    }

    public void sendExchangeRequest(Context context, FeedbackCallback callback) {
        request("https://" + context.getString(R.string.link_ad_host) + "/api/exchange", null, callback);
    }

    private static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * GET without a body, POST with a form body.
     */
    private void request(String address, String body, FeedbackCallback callback) {
        BackgroundExecutor.execute(new RequestTask(address, body, callback));
    }

    private class RequestTask implements Runnable {
        private final String address;
        private final String body;
        private final FeedbackCallback callback;

        RequestTask(String address, String body, FeedbackCallback callback) {
            this.address = address;
            this.body = body;
            this.callback = callback;
        }

        @Override
        public void run() {
            String result = null;
            String error = null;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(10000);
                if (body != null) {
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = conn.getOutputStream();
                    out.write(body.getBytes("UTF-8"));
                    out.close();
                }
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    result = readText(conn.getInputStream());
                } else {
                    error = "HTTP " + conn.getResponseCode();
                }
            } catch (IOException e) {
                error = String.valueOf(e.getMessage());
            }
            if (callback != null) {
                mainHandler.post(new ReplyRunnable(callback, result, error));
            }
        }
    }

    private static class ReplyRunnable implements Runnable {
        private final FeedbackCallback callback;
        private final String reply;
        private final String failure;

        ReplyRunnable(FeedbackCallback callback, String reply, String failure) {
            this.callback = callback;
            this.reply = reply;
            this.failure = failure;
        }

        @Override
        public void run() {
            if (reply != null) {
                callback.onSuccess(reply);
            } else {
                callback.onFailure(failure);
            }
        }
    }

    public static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
