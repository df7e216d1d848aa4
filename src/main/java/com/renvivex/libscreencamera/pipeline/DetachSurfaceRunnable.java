/*
 * Task that detaches one output from a TextureRenderer. It calls c() on the mapped output,
 * releases the Surface and removes the entry, in the same order as DetachAllSurfacesRunnable.
 */
package com.renvivex.libscreencamera.pipeline;

import com.a.a.a_2.c;
import com.renvivex.libscreencamera.model.RecordState;

class DetachSurfaceRunnable implements Runnable {
    final RecordState surface;
    final TextureRenderer renderer;

    DetachSurfaceRunnable(TextureRenderer renderer,
                                 RecordState recordState) {
        this.renderer = renderer;
        this.surface = recordState;
    }

    @Override
    public void run() {
        if (renderer.surfaceOutputs != null && renderer.surfaceOutputs.size() != 0) {
            // A RecordState that was never attached, or was already removed, is ignored, so a
            // second removal does nothing.
            if (renderer.surfaceOutputs.containsKey(surface)) {
                c target = renderer.surfaceOutputs.get(surface);
                target.c();
                surface.getSurface().release();
                renderer.surfaceOutputs.remove(surface);
            }
        }
    }
}
