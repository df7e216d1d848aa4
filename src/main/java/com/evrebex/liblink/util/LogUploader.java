package com.evrebex.liblink.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evrebex.liblink.R;
import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.link.FeedbackUploader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads a zipped log archive to the feedback host; results reach the listener on the main thread.
 */
public class LogUploader {

    public interface UploadListener {
        void onZipUploadFailed();

        void onZipFinished(long size);

        void onCloudUploadSuccess(String fileName, String key);

        void onCloudUploadFailed(String result);
    }

    private UploadListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void upload(UploadListener listener) {
        this.listener = listener;
    }

    public void upload(String path) {
        File zip = new File(path);
        if (!zip.isFile()) {
            mainHandler.post(new ListenerCall(ListenerCall.ZIP_FAILED, 0, null, null));
            return;
        }
        mainHandler.post(new ListenerCall(ListenerCall.ZIP_FINISHED, zip.length(), null, null));
        BackgroundExecutor.execute(new UploadTask(zip));
    }

    public void release() {
        listener = null;
    }

    private class UploadTask implements Runnable {
        private final File zip;

        UploadTask(File zip) {
            this.zip = zip;
        }

        @Override
        public void run() {
            Context context = RemoteControlBaseApplication.getApplicationContext();
            String name = System.currentTimeMillis() + "_" + zip.getName();
            String address = "https://" + context.getString(R.string.link_feedback_host) + "/api/log/" + name;
            String reply = null;
            String error = null;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(10000);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/zip");
                OutputStream out = conn.getOutputStream();
                InputStream in = new FileInputStream(zip);
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                in.close();
                out.close();
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    reply = FeedbackUploader.readText(conn.getInputStream());
                } else {
                    error = "HTTP " + conn.getResponseCode();
                }
            } catch (IOException e) {
                error = String.valueOf(e.getMessage());
            }
            mainHandler.post(new ListenerCall(reply != null ? ListenerCall.CLOUD_SUCCESS
                    : ListenerCall.CLOUD_FAILED, 0, name, reply != null ? reply : error));
        }
    }

    /**
     * Calls the listener on the main thread unless released by then.
     */
    private class ListenerCall implements Runnable {
        static final int ZIP_FAILED = 0;
        static final int ZIP_FINISHED = 1;
        static final int CLOUD_SUCCESS = 2;
        static final int CLOUD_FAILED = 3;
        private final int what;
        private final long size;
        private final String name;
        private final String result;

        ListenerCall(int what, long size, String name, String result) {
            this.what = what;
            this.size = size;
            this.name = name;
            this.result = result;
        }

        @Override
        public void run() {
            if (listener == null) {
                return;
            }
            if (what == ZIP_FAILED) {
                listener.onZipUploadFailed();
            } else if (what == ZIP_FINISHED) {
                listener.onZipFinished(size);
            } else if (what == CLOUD_SUCCESS) {
                listener.onCloudUploadSuccess(name, result);
            } else {
                listener.onCloudUploadFailed(result);
            }
        }
    }
}
