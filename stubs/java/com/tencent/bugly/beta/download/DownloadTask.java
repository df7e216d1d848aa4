package com.tencent.bugly.beta.download;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// Stand-in for the Bugly Beta download task: "downloads" by copying a source file to the save
// file, reporting progress, completion or failure to a listener. Status 2 means complete.
public class DownloadTask {
    private static final int INIT = 0;
    private static final int DOWNLOADING = 1;
    private static final int COMPLETE = 2;
    private static final int FAILED = 5;

    private final File source;
    private final File saveFile;
    private int status = INIT;
    private long savedLength;

    public DownloadTask(File source, File saveFile) {
        this.source = source;
        this.saveFile = saveFile;
    }

    public int getStatus() {
        return status;
    }

    public long getSavedLength() {
        return savedLength;
    }

    public long getTotalLength() {
        return source.length();
    }

    public File getSaveFile() {
        return saveFile;
    }

    public void download(DownloadListener listener) {
        status = DOWNLOADING;
        savedLength = 0;
        try {
            saveFile.getParentFile().mkdirs();
            InputStream in = new FileInputStream(source);
            OutputStream out = new FileOutputStream(saveFile);
            try {
                byte[] buffer = new byte[64 * 1024];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    savedLength += n;
                    if (listener != null) {
                        listener.onReceive(this);
                    }
                }
            } finally {
                in.close();
                out.close();
            }
            status = COMPLETE;
            if (listener != null) {
                listener.onCompleted(this);
            }
        } catch (IOException e) {
            status = FAILED;
            if (listener != null) {
                listener.onFailed(this, -1, e.toString());
            }
        }
    }
}
