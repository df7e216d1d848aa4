/*
 * Runs messages on the looper of the thread that created it: message 0 clears editing, and every
 * other message goes to handleCameraMessage.
 */
package com.evrebex.liblink.activities;

import android.os.Handler;
import android.os.Message;

class CameraHandler extends Handler {

    final BaseCameraActivity activity;

    CameraHandler(BaseCameraActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(final Message msg) {
        if (msg.what == 0) {
            //这里是 editing = false
            ((BaseCameraActivity) activity).editing = false;
        } else {
            activity.handleCameraMessage(msg);
        }
    }
}
