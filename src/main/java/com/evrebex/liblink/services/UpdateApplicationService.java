package com.evrebex.liblink.services;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.evrebex.liblink.util.PathConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the apk whose address comes in "key_appname" into the download folder, then opens
 * the installer for it.
 */
public class UpdateApplicationService extends IntentService {

    public UpdateApplicationService() {
        super("UpdateApplicationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String address = intent == null ? null : intent.getStringExtra("key_appname");
        if (address == null) {
            return;
        }
        File apk = new File(PathConfig.DOWNLOAD_DIR, Uri.parse(address).getLastPathSegment());
        try {
            download(address, apk);
        } catch (IOException e) {
            Log.e("UpdateApplicationService", "download failed: " + address, e);
            apk.delete();
            return;
        }
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(FileProvider.getUriForFile(this, "com.evrebex.link.fileProvider", apk),
                "application/vnd.android.package-archive");
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(install);
    }

    private void download(String address, File apk) throws IOException {
        apk.getParentFile().mkdirs();
        HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(10000);
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + conn.getResponseCode());
        }
        InputStream in = conn.getInputStream();
        OutputStream out = new FileOutputStream(apk);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            out.close();
            in.close();
        }
    }
}
