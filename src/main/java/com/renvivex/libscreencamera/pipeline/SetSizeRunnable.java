/*
 * Task run by setViewSize through runAndWait. It stores a new view size on the renderer and
 * applies it as the SurfaceTexture's default buffer size for the images it receives.
 */
package com.renvivex.libscreencamera.pipeline;

class SetSizeRunnable implements Runnable {
    final TextureRenderer renderer;
    final int width;
    final int height;

    SetSizeRunnable(TextureRenderer renderer, int width, int height) {
        this.renderer = renderer;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {
        renderer.viewWidth = width;
        renderer.viewHeight = height;
        renderer.surfaceTexture.setDefaultBufferSize(renderer.viewWidth, renderer.viewHeight);
    }
}
