/*
 * SurfaceTexture listener that asks the TextureRenderer for a draw pass each time a new frame
 * arrives in the renderer's SurfaceTexture.
 */
package com.renvivex.libscreencamera.pipeline;

import android.graphics.SurfaceTexture;

class FrameAvailableListener implements SurfaceTexture.OnFrameAvailableListener {
    final TextureRenderer renderer;

    FrameAvailableListener(TextureRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        renderer.requestRender();
    }
}
