/*
 * Task that passes a RecordState to TextureRenderer.attachSurface when it runs. addSurface queues
 * it without waiting, so the output may not be attached yet when addSurface returns.
 */
package com.renvivex.libscreencamera.pipeline;

import com.renvivex.libscreencamera.model.RecordState;

class AttachSurfaceRunnable implements Runnable {
    final TextureRenderer renderer;
    final RecordState surface;

    AttachSurfaceRunnable(TextureRenderer renderer,
                                 RecordState recordState) {
        this.renderer = renderer;
        this.surface = recordState;
    }

    @Override
    public void run() {
        renderer.attachSurface(surface);
    }
}
