/*
 * When the watched layout reports its size, copies the medal container's visible on-screen
 * rectangle into the medal view's bounds and stores the container height as medalSize.
 */
package com.evrebex.liblink.view.image;

import com.evrebex.liblink.input.LayoutWatcher;

class MedalLayoutListener implements LayoutWatcher.SizeCallback {

    final ImageViewerMedalView medalView;

    MedalLayoutListener(ImageViewerMedalView medalView) {
        this.medalView = medalView;
    }

    @Override
    public void bindViews() {
        medalView.medalContainer.getGlobalVisibleRect(medalView.bounds);
        medalView.medalSize = medalView.medalContainer.getHeight();
    }

}
