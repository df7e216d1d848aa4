/*
 * Handler on the renderer's draw thread that turns each delayed VIDEO_FRAME message from
 * DrawRunnable into a TextureRenderer.requestRender call; other message codes are ignored.
 */
package com.renvivex.libscreencamera.pipeline;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class DrawerHandler extends Handler {
    final TextureRenderer renderer;

    DrawerHandler(TextureRenderer renderer, Looper looper) {
        super(looper);
        this.renderer = renderer;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == TextureRenderer.VIDEO_FRAME) {
            renderer.requestRender();
        }
    }
}
