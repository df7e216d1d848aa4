package com.evrebex.liblink.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.File;

/**
 * Media file title and the thumbnail cache for the file lists.
 */
public class MediaMetadata {

    /** The title stored in the media file, or the file name when it has none. */
    public static String extract(String path) {
        String title = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
        } catch (RuntimeException e) {
            title = null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (title == null || title.length() == 0) {
            title = new File(path).getName();
        }
        return title;
    }

    public static Bitmap getCachedThumbnail(String path) {
        return BitmapCache.getInstance().get("thumb:" + path);
    }

    public static void saveThumbnail(Bitmap bitmap, String path) {
        BitmapCache.getInstance().put("thumb:" + path, bitmap);
    }
}
