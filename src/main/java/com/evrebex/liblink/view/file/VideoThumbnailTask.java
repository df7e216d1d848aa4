package com.evrebex.liblink.view.file;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.evrebex.liblink.model.FileItem;

/**
 * Loads a video's first-frame thumbnail off the UI thread and shows it on its preview page.
 */
class VideoThumbnailTask extends AsyncTask<Void, Void, Bitmap> {
    final HistoryPreviewViewPager.PreviewFrame frame;
    final String path;

    VideoThumbnailTask(HistoryPreviewViewPager.PreviewFrame frame, String path) {
        this.frame = frame;
        this.path = path;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        frame.showPreview(FileItem.FileCategory.VIDEO, bitmap);
    }
}
