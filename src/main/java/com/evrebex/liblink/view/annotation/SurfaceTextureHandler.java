/*
 * Reacts to the view's SurfaceTexture lifecycle. A new surface hands sizing to SizeChangeThread. A
 * size change rebuilds the view transform: it computes a matrix from the saved or current
 * paintRect, applies it to both paint rects, the selector panel and the viewport, then repaints.
 * Destruction marks the surface lost, saves a copy of paintRect for the next size change, and
 * stops the drawing thread.
 */
package com.evrebex.liblink.view.annotation;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

class SurfaceTextureHandler implements TextureView.SurfaceTextureListener {
    final PlainWhiteboardView owner;

    SurfaceTextureHandler(PlainWhiteboardView boardView) {
        this.owner = boardView;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Sizing runs on a separate thread instead of inside this callback.
        new SizeChangeThread(this, width, height, surface).start();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // Clearing rendered lets the next frame draw even for an inactive view.
        this.owner.rendered = false;
        this.owner.workingRect = new Rect(0, 0, width, height);
        synchronized(this.owner.canvasLock) {
            this.owner.brushPanel.reset();
            this.owner.brushPanelBackup.reset();
        }

        Matrix revMatrix;
        // savedRect is honoured only once the view is ready, and only once, since it is cleared
        // right after use.
        if(this.owner.savedRect != null && this.owner.ready) {
            revMatrix = this.owner.transformHelper.computeMatrixForRect(this.owner.savedRect);
            this.owner.savedRect = null;
        } else {
            revMatrix = this.owner.transformHelper.computeMatrixForRect(this.owner.paintRect);
        }

        revMatrix.mapRect(this.owner.paintRect);
        revMatrix.mapRect(this.owner.remotePaintRect);

        this.owner.selectorPanel.applyMatrix(revMatrix);
        this.owner.transformHelper.concatMatrix(revMatrix);
        // With a bitmap loaded, paintRect is rebuilt as the bitmap's bounds mapped through the
        // display matrix, replacing the mapped rect above.
        if(this.owner.transformHelper.getBitmap() != null) {
            this.owner.paintRect.set(0.0F, 0.0F, (float)this.owner.transformHelper.getBitmap().getWidth(), (float)this.owner.transformHelper.getBitmap().getHeight());
            this.owner.transformHelper.getDisplayMatrix().mapRect(this.owner.paintRect);
        }

        this.owner.updateMedalRect();
        this.owner.clampPaintRect();
        this.owner.refresh();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        this.owner.surfaceLost = true;
        this.owner.savedRect = new RectF(this.owner.paintRect);
        this.owner.stopDrawingThread();
        this.owner.onSurfaceLost();
        // Returning false tells TextureView not to release the SurfaceTexture itself.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
