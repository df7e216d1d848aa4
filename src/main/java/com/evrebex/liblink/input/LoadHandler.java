/*
 * Runs the presenter's out-of-memory retry: message 291 delivers the full image path for the
 * current index on the handler's thread, and other messages are ignored.
 */
package com.evrebex.liblink.input;

import android.os.Handler;
import android.os.Message;

class LoadHandler extends Handler {

    final ImageLoadPresenter presenter;

    LoadHandler(ImageLoadPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void handleMessage(Message msg) {
        if (291 == msg.what) {
            this.presenter.deliver(this.presenter.manager.getImagePath(this.presenter.index));
        }
    }
}
