/*
 * Performs surface sizing on its own thread: it resizes the view and medal area, then either runs
 * the full size-change transform once the view is ready, or, the first time, just aligns the
 * viewport's content rect with paintRect. Afterwards savedRect is dropped and the view is marked
 * ready.
 */
package com.evrebex.liblink.view.annotation;

import android.graphics.SurfaceTexture;

class SizeChangeThread extends Thread {
    final SurfaceTextureHandler listener;
    final int width;
    final int height;
    final SurfaceTexture texture;

    SizeChangeThread(SurfaceTextureHandler boardViewListener, int w, int h, SurfaceTexture surface) {
        this.listener = boardViewListener;
        this.width = w;
        this.height = h;
        this.texture = surface;
    }

    @Override
    public void run() {
        this.listener.owner.resize(this.width, this.height);
        this.listener.owner.updateMedalRect();
        if(this.listener.owner.ready) {
            this.listener.onSurfaceTextureSizeChanged(this.texture, this.width, this.height);
        } else {
            this.listener.owner.transformHelper.setContentRect(this.listener.owner.paintRect);
        }

        this.listener.owner.savedRect = null;
        this.listener.owner.ready = true;
    }
}
