/*
 * Wraps the caller's callback for ImageLoadPresenter and posts each outcome to the viewport's view
 * with a 100 ms delay. A ready bitmap goes through BitmapDeliveryTask. A cancellation goes through
 * FileBitmapLoadTask, which decodes the file itself and reports to the wrapped listener, not back
 * to this relay.
 */
package com.evrebex.liblink.view.annotation;

import com.evrebex.liblink.data.NamedBitmap;
import com.evrebex.liblink.input.ImageLoadPresenter;

class LoadCallbackRelay implements ImageLoadPresenter.ImageCallback {
    final BitmapViewport owner;
    final ImageLoadPresenter.ImageCallback listener;

    LoadCallbackRelay(BitmapViewport owner, ImageLoadPresenter.ImageCallback listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void onImageReady(NamedBitmap bitmap, int i) {
        owner.view.postDelayed(new BitmapDeliveryTask(this, bitmap, i), 100);
    }

    @Override
    public void onImageCancelled(String uri) {
        owner.view.postDelayed(new FileBitmapLoadTask(this, uri), 100);
    }
}
