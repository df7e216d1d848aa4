/*
 * Stores the tools view's current size as paintRect anchored at the origin; before the view is
 * laid out its width and height are zero and the rect is empty.
 */
package com.evrebex.liblink.view.image;

import android.graphics.RectF;

class ToolsBoundsRunnable implements Runnable {

    final ImageViewerToolsView toolsView;

    ToolsBoundsRunnable(ImageViewerToolsView toolsView) {
        this.toolsView = toolsView;
    }

    @Override
    public void run() {
        toolsView.paintRect = new RectF(0, 0, toolsView.getWidth(), toolsView.getHeight());
    }

}
