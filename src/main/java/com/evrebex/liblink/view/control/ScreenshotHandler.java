/*
 * Turns screenshot results into toasts. ScreenshotSaver sends an empty message from its run, and
 * this handler shows the matching string on the looper it was created for.
 */
package com.evrebex.liblink.view.control;

import android.os.Handler;
import android.os.Message;

import com.evrebex.liblink.R;

class ScreenshotHandler extends Handler {
    final RemoteScreenView owner;

    ScreenshotHandler(RemoteScreenView remoteScreenView) {
        owner = remoteScreenView;
    }

    @Override
    public void handleMessage(Message msg) {
        // 0 means saved and scanned; 1 means capture or write failed. Any other code is ignored.
        switch (msg.what) {
            case 0:
                owner.showToast(owner.context
                        .getString(R.string.link_main_screen_shot_success));
                break;
            case 1:
                owner.showToast(owner.context
                        .getString(R.string.link_main_screen_shot_failed));
                break;
        }
    }
}
