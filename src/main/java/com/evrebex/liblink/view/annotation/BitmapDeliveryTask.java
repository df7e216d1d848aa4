/*
 * Runnable that delivers a finished NamedBitmap on the view's thread. It tags the viewport's view
 * with the bitmap's name, passes the bitmap with the view's current size, and then tells the
 * caller's listener, if any, along with the rotation.
 */
package com.evrebex.liblink.view.annotation;

import com.evrebex.liblink.data.NamedBitmap;

class BitmapDeliveryTask implements Runnable {
    final LoadCallbackRelay owner;
    final NamedBitmap result;
    final int rotation;

    BitmapDeliveryTask(LoadCallbackRelay owner, NamedBitmap result, int rotation) {
        this.owner = owner;
        this.result = result;
        this.rotation = rotation;
    }

    @Override
    public void run() {
        owner.owner.view.setBitmapTag(result.name);
        owner.owner.view.onBitmapLoaded(result.bitmap, owner.owner.view.getWidth(), owner.owner.view.getHeight());
        if (owner.listener != null) owner.listener.onImageReady(result, rotation);
    }
}
