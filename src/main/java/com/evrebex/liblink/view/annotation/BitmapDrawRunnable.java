/*
 * Runs on the view's UI thread through onBitmapLoaded: it gives the bitmap to the viewport, lines
 * the viewport's content rect up with the current paintRect, then queues a full repaint.
 */
package com.evrebex.liblink.view.annotation;

import android.graphics.Bitmap;

class BitmapDrawRunnable implements Runnable {
    final PlainWhiteboardView view;
    final Bitmap bitmap;

    BitmapDrawRunnable(PlainWhiteboardView boardView, Bitmap bm) {
        this.view = boardView;
        this.bitmap = bm;
    }

    @Override
    public void run() {
        this.view.transformHelper.setBitmap(this.bitmap);
        this.view.transformHelper.setContentRect(this.view.paintRect);
        this.view.finishStroke();
    }
}
