/*
 * Rebuilds the annotation overlay while the owner is annotating. It commits the drawn shapes,
 * detaches the old layer and refreshes the sizes. Because the old layer no longer has a parent,
 * ensureDrawLayer creates a fresh one. That layer becomes the touch target, with the brush tool, a
 * scale-based pen width and an identity matrix on the draw view.
 */
package com.evrebex.liblink.view.control;

import android.graphics.Matrix;

import com.evrebex.liblink.view.annotation.RemoteAnnotationView;
import com.evrebex.liblink.view.shape.ShapeType;

class AnnotationResetTask implements Runnable {
    final RemoteScreenView owner;

    AnnotationResetTask(RemoteScreenView remoteScreenView) {
        owner = remoteScreenView;
    }

    @Override
    public void run() {
        // Does nothing unless annotation is active, so start() can schedule it whether or not a
        // pen is selected.
        if (owner.drawView != null && owner.annotating) {
            owner.drawView.commitShapes();
            owner.annotationLayer.resetState(false);
            owner.floatViewContainer.removeView(owner.annotationLayer);
            owner.updateViewSize();
            owner.ensureDrawLayer();
            owner.currentTarget = owner.annotationLayer;
            // This second resetState acts on the newly created layer; the earlier call cleared the
            // layer that was just removed.
            owner.annotationLayer.resetState(false);
            owner.annotationLayer.setToolType(ShapeType.BRUSH);
            owner.annotationLayer.setCurrentPenStrokeWidth(owner.videoDecoder.getHorizontalScale() * 6);
            owner.drawView.setImageMatrix(new Matrix());
            owner.drawView.attachShapeManager((RemoteAnnotationView) owner.annotationLayer);
        }
    }
}
