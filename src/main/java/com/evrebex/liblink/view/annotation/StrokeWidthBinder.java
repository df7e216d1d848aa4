/*
 * Zoom listener that copies each new zoom scale into the owning GestureAnnotationView's
 * remoteScale field.
 */
package com.evrebex.liblink.view.annotation;

import com.evrebex.liblink.view.status.ImageStatus;

class StrokeWidthBinder implements ImageStatus.ZoomListener {
    final GestureAnnotationView owner;

    StrokeWidthBinder(GestureAnnotationView owner) {
        this.owner = owner;
    }

    @Override
    public void onZoomChanged(float newScale) {
        owner.remoteScale = newScale;
    }
}
