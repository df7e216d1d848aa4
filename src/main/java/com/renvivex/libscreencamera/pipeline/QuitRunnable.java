/*
 * Last task queued by TextureRenderer.h(). It sets the current thread's interrupt flag, then calls
 * the base class h() through superH.
 */
package com.renvivex.libscreencamera.pipeline;

class QuitRunnable implements Runnable {
    final TextureRenderer renderer;

    QuitRunnable(TextureRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void run() {
        Thread.currentThread().interrupt();
        renderer.superH();
    }
}
