/*
 * Completes one thumbnail request that ImageGridAdapter starts with loadImage. The image view is
 * tagged with the requested URI when loading starts. The result is applied only if that tag still
 * matches, so a recycled row never shows a previous row's bitmap. Failed or cancelled loads fall
 * back to displayImage on the same view, using the adapter's options.
 */
package com.evrebex.liblink.adapter;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

class ImageLoadListener implements ImageLoadingListener {
    final ImageGridAdapter outer;
    final int position;
    final ImageGridAdapter.GridViewHolder holder;

    ImageLoadListener(ImageGridAdapter adapter, int position, ImageGridAdapter.GridViewHolder holder) {
        this.outer = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        // Position 0 keeps whatever it currently shows; every other row shows the placeholder
        // while loading.
        if (position != 0) {
            this.holder.thumbView.setImageDrawable(this.outer.defaultDrawable);
        }
        // This tag is the key that onLoadingComplete compares against. A newer bind of the same
        // view overwrites it, which discards older results.
        this.holder.thumbView.setTag(imageUri);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // The retry binds directly to the view, and the shared options show link_file_image if it
        // fails again.
        ImageLoader.getInstance().displayImage("file://" + this.holder.path, this.holder.thumbView, ImageGridAdapter.displayOptions);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if (this.holder.thumbView.getTag() != null && imageUri.equals(this.holder.thumbView.getTag())) {
            this.holder.thumbView.setImageBitmap(loadedImage);
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        ImageLoader.getInstance().displayImage("file://" + this.holder.path, this.holder.thumbView, ImageGridAdapter.displayOptions);
    }
}
