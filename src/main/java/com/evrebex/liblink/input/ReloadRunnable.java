/*
 * Reloads the presenter's current slide by calling setIndex with the index it already has, which
 * repeats the full-image-or-thumbnail choice.
 */
package com.evrebex.liblink.input;

class ReloadRunnable implements Runnable {

    final ImageLoadPresenter presenter;

    ReloadRunnable(ImageLoadPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        this.presenter.setIndex(this.presenter.index);
    }
}
