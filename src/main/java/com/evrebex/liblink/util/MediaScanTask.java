/*
 * Runs a media-scanner request for a folder's direct children on a background thread, as started
 * by LinkFileManager.scanFolder. Nothing is reported back: no scan listener is passed, and the
 * task returns null.
 */
package com.evrebex.liblink.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;

import java.io.File;

final class MediaScanTask extends AsyncTask<Void, Void, Void> {
    final String path;
    final Context context;

    MediaScanTask(String path, Context context) {
        this.path = path;
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return scanDirectory(params);
    }

    protected Void scanDirectory(Void... params) {
        File file = new File(path);
        // A path that is missing or not a folder is skipped without scanning.
        if (file.exists() && file.isDirectory()) {
            // listFiles returns null if the folder cannot be read, so that case returns
            // before files.length is read.
            File[] files = file.listFiles();
            if (files == null) {
                return null;
            }
            String[] paths = new String[files.length];
            for (int i = 0; i < files.length; i++) {
                paths[i] = files[i].getAbsolutePath();
            }
            // The application context is given to the scanner instead of the caller's context.
            MediaScannerConnection.scanFile(context.getApplicationContext(), paths, null, null);
        }
        return null;
    }

}
