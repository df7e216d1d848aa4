package com.evrebex.liblink.mark.view;

import com.evrebex.liblink.input.LayoutWatcher;

/**
 * Implement callback to reset tools and refresh view. Called when view is going
 * to resize.
 */
class ResizeCallbackImpl implements LayoutWatcher.SizeCallback {
    final MarkBaseView markView;

    ResizeCallbackImpl(MarkBaseView markView) {
        this.markView = markView;
    }

    @Override
    public void bindViews() {
        // The mode is reset before the refresh, so content is redrawn with no pointer or
        // annotation mode active.
        markView.resetToMagnify();
        markView.refreshContent();
    }
}
