/*
 * Task that detaches every output of a TextureRenderer. For each RecordState key it calls c() on
 * the mapped output, releases the RecordState's Surface, then drops the map entry.
 */
package com.renvivex.libscreencamera.pipeline;

import com.a.a.a_2.c;
import com.renvivex.libscreencamera.model.RecordState;

import java.util.HashSet;
import java.util.Set;

class DetachAllSurfacesRunnable implements Runnable {
    final TextureRenderer renderer;

    DetachAllSurfacesRunnable(TextureRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void run() {
        // An absent or empty output map means there is nothing to detach; after the loop the map
        // is empty.
        if (renderer.surfaceOutputs == null || renderer.surfaceOutputs.size() == 0) {
            return;
        }

        // iterate over a copy, entries are removed inside the loop
        Set<RecordState> targets = new HashSet<>(renderer.surfaceOutputs.keySet());
        for (RecordState recordState : targets) {
            c target = renderer.surfaceOutputs.get(recordState);
            target.c();
            recordState.getSurface().release();
            renderer.surfaceOutputs.remove(recordState);
        }
    }
}
