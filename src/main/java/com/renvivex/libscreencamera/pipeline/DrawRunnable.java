/*
 * One draw pass of TextureRenderer, started by each requestRender through StartRunnable. It
 * latches the newest SurfaceTexture frame and draws it to each output whose RecordState is
 * mirrored. The listeners of the other outputs are told they were skipped, and the next pass is
 * scheduled.
 */
package com.renvivex.libscreencamera.pipeline;

import android.opengl.GLES20;

import com.renvivex.libscreencamera.model.RecordState;

import java.util.Set;

class DrawRunnable implements Runnable {
    final TextureRenderer renderer;

    DrawRunnable(TextureRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void run() {
        // updateTexImage runs only when a frame is flagged; otherwise textureMatrix keeps the
        // transform of the last latched frame.
        if (renderer.frameAvailable) {
            renderer.surfaceTexture.updateTexImage();
            renderer.surfaceTexture.getTransformMatrix(renderer.textureMatrix);
        }
        renderer.frameAvailable = false;

        Set<RecordState> recordStates = renderer.surfaceOutputs.keySet();
        for (RecordState recordState : recordStates) {
            TextureRenderer.DrawListener drawListener = recordState.getCallbacks();
            if (recordState.isMirrored()) {
                if (drawListener != null) {
                    drawListener.onBeforeDraw();
                }
                renderer.drawToSurface(recordState);
            } else {
                if (drawListener != null) {
                    drawListener.onAfterDraw();
                }
            }
        }
        renderer.m();

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        GLES20.glFlush();
        // Redraws at least every 300 ms even without new frames, because DrawerHandler turns this
        // message into requestRender. requestRender first removes any pending VIDEO_FRAME, so a
        // fresh frame replaces the scheduled redraw.
        renderer.drawHandler.sendEmptyMessageDelayed(TextureRenderer.VIDEO_FRAME, 300);
    }
}
