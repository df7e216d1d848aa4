/*
 * Defines the dotted extension lists for images, videos and documents, and lazily resolves the
 * app's external "zip" folder. The class has only static members and a private constructor, so it
 * is never instantiated.
 */
package com.evrebex.liblink.util;

import com.evrebex.liblink.RemoteControlBaseApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileTypes {
    private static final String TAG = FileTypes.class.getSimpleName();

    /**
     * These entries keep their leading dot and are mutable ArrayLists, so code that adds to them
     * changes them for every user.
     */
    public static final List<String> IMAGE_EXTENSIONS = new ArrayList<>(
            Arrays.asList(".jpeg", ".jpg", ".png", ".gif", ".bmp")
    );

    public static final List<String> VIDEO_EXTENSIONS = new ArrayList<>(
            Arrays.asList(".mp4", ".ts", ".mpg", ".3gp", ".3gp2", ".f4v", ".webm", ".mkv", ".flv", ".mov", ".avi", ".asf", ".wmv", ".rm", ".rmvb")
    );

    public static final List<String> DOCUMENT_EXTENSIONS = new ArrayList<>(
            Arrays.asList(".ppt", ".pptx", ".doc", ".docx", ".xls", ".xlsx", ".pdf", ".txt")
    );

    private static String zipDir = null;

    private FileTypes() {
    }


    private static String getExternalDir(String dir) {
        File file = RemoteControlBaseApplication.getApplicationContext().getExternalFilesDir(dir);
        if (file != null) {
            return file.getPath();
        }
        return null;
    }

    /**
     * The resolved path is cached once known; if getExternalFilesDir returns null, zipDir stays
     * null and the next call tries again.
     */
    public static String getZipDir() {
        if (zipDir == null) {
            zipDir = getExternalDir("zip");
        }
        return zipDir;
    }
}
