/*
 * Moves the insert indicator onto the drawing bar's En drawable rectangle and only then makes it
 * visible, so it first appears at the new position.
 */
package com.evrebex.liblink.view.image;

import android.view.View;

class ToolsMedalRunnable implements Runnable {

    final ImageViewerToolsView toolsView;

    ToolsMedalRunnable(ImageViewerToolsView toolsView) {
        this.toolsView = toolsView;
    }

    @Override
    public void run() {
        toolsView.insertIntoEnIndicator.setTargetRect(toolsView.drawingBar.getEnDrawableRect());
        toolsView.insertIntoEnIndicator.setVisibility(View.VISIBLE);
    }

}
