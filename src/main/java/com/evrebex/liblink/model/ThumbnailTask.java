/*
 * Decodes a thumbnail for a path on an AsyncTask background thread, passes it to the owning
 * FileItem's listener while locked on that item, and then saves it to the MediaMetadata cache.
 */
package com.evrebex.liblink.model;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.evrebex.liblink.util.BitmapUtils;
import com.evrebex.liblink.util.MediaMetadata;

class ThumbnailTask extends AsyncTask<Void, String, Void> {

	final FileItem item;
	final String path;

	ThumbnailTask(FileItem item, String path) {
		this.item = item;
		this.path = path;
	}

	@Override
	protected Void doInBackground(Void... params) {
		return generateThumbnail(params);
	}

	protected Void generateThumbnail(Void... arg0) {
		// Checks the cache again, since it can be filled between loadThumbnail and this task
		// running.
		if (null == MediaMetadata.getCachedThumbnail(path)) {
			Bitmap bitmap = BitmapUtils.decodeThumbnail(path, 100, true);
			synchronized (item) {
				if (null != item.thumbnailListener) {
					item.thumbnailListener.onThumbnailLoaded(bitmap, item);
				}
			}
			MediaMetadata.saveThumbnail(bitmap, path);
		}
		return null;
	}

}
