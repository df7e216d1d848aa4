/*
 * Attaches a LayoutListener to a view's ViewTreeObserver as soon as it is built. It keeps the
 * state that listener compares against: the view, its last accepted width and height, and whether
 * swapped sizes count as equal. detach removes the listener, and attach can add it again.
 */
package com.evrebex.liblink.input;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

public class LayoutWatcher {

    private ViewTreeObserver.OnGlobalLayoutListener listener;

    View view;

    /**
     * Last accepted size, written only by LayoutListener; 0 until the first non-empty layout.
     */
    int width;

    int height;

    boolean rotated;

    public LayoutWatcher(View view, SizeCallback callback) {
        this.view = view;
        this.listener = new LayoutListener(this, callback);
        attach();
    }

    public void attach() {
        if (view != null) {
            view.getViewTreeObserver().addOnGlobalLayoutListener(this.listener);
        }
    }

    public void setRotated(boolean rotated) {
        this.rotated = rotated;
    }

    public void detach() {
        if (view == null || listener == null) {
            return;
        }
        // removeOnGlobalLayoutListener exists from API 16; older versions use the older method
        // name.
        if (Build.VERSION.SDK_INT >= 16) {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(this.listener);
        } else {
            view.getViewTreeObserver().removeGlobalOnLayoutListener(this.listener);
        }
    }

    public interface SizeCallback {

        void bindViews();
    }
}
