package com.evrebex.liblink.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evrebex.liblink.R;
import com.evrebex.liblink.RemoteControlBaseApplication;

import java.io.ByteArrayOutputStream;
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

    public void upload(final String path) {
        final File zip = new File(path);
        if (!zip.isFile()) {
            deliver(new Runnable() {
                @Override
                public void run() {
                    listener.onZipUploadFailed();
                }
            });
            return;
        }
        final long size = zip.length();
        deliver(new Runnable() {
            @Override
            public void run() {
                listener.onZipFinished(size);
            }
        });
        Context context = RemoteControlBaseApplication.getApplicationContext();
        final String name = System.currentTimeMillis() + "_" + zip.getName();
        final String address = "https://" + context.getString(R.string.link_feedback_host) + "/api/log/" + name;
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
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
                        ByteArrayOutputStream body = new ByteArrayOutputStream();
                        InputStream replyIn = conn.getInputStream();
                        while ((len = replyIn.read(buffer)) != -1) {
                            body.write(buffer, 0, len);
                        }
                        replyIn.close();
                        reply = body.toString("UTF-8");
                    } else {
                        error = "HTTP " + conn.getResponseCode();
                    }
                } catch (IOException e) {
                    error = String.valueOf(e.getMessage());
                }
                final String key = reply;
                final String failure = error;
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        if (key != null) {
                            listener.onCloudUploadSuccess(name, key);
                        } else {
                            listener.onCloudUploadFailed(failure);
                        }
                    }
                });
            }
        });
    }

    public void release() {
        listener = null;
    }

    /**
     * Runs a callback on the main thread unless released by then.
     */
    private void deliver(final Runnable callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    callback.run();
                }
            }
        });
    }
}
