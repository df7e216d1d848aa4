/*
 * Full-area repaint request, run on the background executor by invalidateCanvas.
 */
package com.evrebex.liblink.view.annotation;

class ClearRunnable implements Runnable {
    final PlainWhiteboardView view;

    ClearRunnable(PlainWhiteboardView boardView) {
        this.view = boardView;
    }

    @Override
    public void run() {
        // Drop pending dirty rects and queue one full-area repaint
        this.view.repaintQueue.clear();

        try {
            this.view.repaintQueue.put(this.view.workingRect);
            // The notify happens under the view's own monitor, which is where the DrawingThread
            // waits for queued rects.
            synchronized(this.view) {
                this.view.notifyAll();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }
}
