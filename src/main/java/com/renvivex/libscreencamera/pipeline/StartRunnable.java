/*
 * Task queued by requestRender that marks a frame as available and runs the renderer's shared
 * DrawRunnable, so every requested pass latches the newest SurfaceTexture image.
 */
package com.renvivex.libscreencamera.pipeline;

class StartRunnable implements Runnable {
    final TextureRenderer renderer;

    StartRunnable(TextureRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void run() {
        this.renderer.frameAvailable = true;
        this.renderer.drawRunnable.run();
    }
}
