/*
 * Runs a callback from ImageToolsBar.runWhenLaidOut on each layout pass in which the en button has
 * a width and its on-screen rect differs from the bar's last reported rect.
 */
package com.evrebex.liblink.view.image;

import android.graphics.Rect;
import android.view.ViewTreeObserver;

class ToolsBarLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ImageToolsBar toolsBar;

    final Rect lastRect;

    final Runnable callback;

    ToolsBarLayoutListener(final ImageToolsBar toolsBar,
                           final Rect lastRect, final Runnable runnable) {
        this.toolsBar = toolsBar;
        this.lastRect = lastRect;
        this.callback = runnable;
    }

    @Override
    public void onGlobalLayout() { // en按钮的可见区域变化且已有宽度时回调
        toolsBar.enButton.getGlobalVisibleRect(lastRect);
        if (!toolsBar.lastEnRect.equals(lastRect)) {
            if (toolsBar.enButton.getWidth() != 0) {
                // A copy is stored because lastRect is overwritten on every layout pass.
                toolsBar.lastEnRect = new Rect(lastRect);
                callback.run();
            }
        }
    }

}
