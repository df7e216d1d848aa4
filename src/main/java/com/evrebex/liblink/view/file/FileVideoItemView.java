package com.evrebex.liblink.view.file;

import android.content.Context;
import android.graphics.Bitmap;

import com.evrebex.liblink.model.FileItem;
import com.evrebex.liblink.util.ActivityUtils;
import com.evrebex.liblink.util.MediaMetadata;

/**
 * Video row: the thumbnail comes from the video itself and the info line shows the duration.
 */
public class FileVideoItemView extends FileCategoryItemView implements FileItem.ThumbnailListener {

    public FileVideoItemView(Context context, int position, FileItem item, String uploadPath) {
        super(context, position, item, uploadPath);
    }

    @Override
    public void bindData(FileItem item) {
        super.bindData(item);
        // The timestamp of a video item holds its duration in ms.
        infoText.setText(ActivityUtils.formatTime((int) (item.getTimestamp() / 1000)) + "  "
                + formatSize(item.getSize()));
        Bitmap thumbnail = MediaMetadata.getCachedThumbnail(item.getPath());
        if (thumbnail != null) {
            iconView.setImageBitmap(thumbnail);
        }
        item.setThumbnailListener(this);
    }

    /** Called on the loader thread. */
    @Override
    public void onThumbnailLoaded(Bitmap bitmap, FileItem item) {
        post(new ThumbnailRunnable(bitmap, item));
    }

    private class ThumbnailRunnable implements Runnable {
        private final Bitmap bitmap;
        private final FileItem item;

        ThumbnailRunnable(Bitmap bitmap, FileItem item) {
            this.bitmap = bitmap;
            this.item = item;
        }

        @Override
        public void run() {
            // A recycled row may show another item by now.
            if (bitmap != null && item == fileItem) {
                iconView.setImageBitmap(bitmap);
            }
        }
    }
}
