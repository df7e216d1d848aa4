/*
 * Adapts Universal Image Loader callbacks to ImageAnnotationView.LoadListener. The URI of each
 * started load is written to the owner, so a completion is delivered only if it matches the most
 * recent start. Failures and cancellations both become onLoadFailed, with no such filtering.
 */
package com.evrebex.liblink.view.annotation;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

class ImageLoadListener implements ImageLoadingListener {
    final ImageAnnotationView owner;
    final ImageAnnotationView.LoadListener listener;

    ImageLoadListener(ImageAnnotationView owner, ImageAnnotationView.LoadListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        owner.loadingUri = imageUri;
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        if (listener != null) listener.onLoadFailed(imageUri);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // If a second load starts before the first one finishes, loadingUri holds the second URI,
        // and the first result is dropped here.
        if (imageUri.equals(owner.loadingUri)) {
            owner.loadingUri = null;
            if (listener != null) listener.onBitmapLoaded(loadedImage);

        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        if (listener != null) listener.onLoadFailed(imageUri);
    }
}
