/*
 * Receives the asynchronous load result for one page of an ImageListView and hands a bitmap to
 * that page's view, doing nothing once the owner is detached.
 */
package com.evrebex.liblink.view.pager;

import android.graphics.Bitmap;
import android.net.Uri;

import com.evrebex.liblink.util.BitmapUtils;
import com.evrebex.liblink.view.annotation.ImageAnnotationView;
import com.evrebex.liblink.view.annotation.PlainWhiteboardView;

import java.io.File;

class ImageLoadListener implements ImageAnnotationView.LoadListener {
	final ImageListView owner;
	final PlainWhiteboardView itemView;
	final int position;

	ImageLoadListener(ImageListView owner, PlainWhiteboardView itemView, int position) {
		this.owner = owner;
		this.itemView = itemView;
		this.position = position;
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap) {

		// 异步调用有可能造成此view无效，检查
		if (!owner.detached) {
			// The tag is rebuilt as a file URI from the owner's current path list at this
			// position.
			itemView.setBitmapTag(Uri.fromFile(new File(owner.filesList.get(position))).toString());
			itemView.onBitmapLoaded(bitmap, itemView.getWidth(), itemView.getHeight());
		}
	}

	@Override
	public void onLoadFailed(String uri) {
		if (!owner.detached) {
			itemView.setBitmapTag(uri);
			itemView.onBitmapLoaded(BitmapUtils.decodeSampledBitmap(uri.substring("file://".length()), owner.getWidth(), owner.getHeight()), itemView.getWidth(), itemView.getHeight());
		}
	}
}
