/*
 * Task that passes a RecordState to TextureRenderer.attachSurface when it runs. The null check
 * happens in addSurfaceIfNonNull, which runs this task through runAndWait and blocks until it
 * finishes.
 */
package com.renvivex.libscreencamera.pipeline;

import com.renvivex.libscreencamera.model.RecordState;

class AttachSurfaceIfNonNullRunnable implements Runnable {
    final RecordState surface;
    final TextureRenderer renderer;

    AttachSurfaceIfNonNullRunnable(TextureRenderer renderer,
                                          RecordState recordState) {
        this.renderer = renderer;
        this.surface = recordState;
    }

    @Override
    public void run() {
        renderer.attachSurface(surface);
    }
}
