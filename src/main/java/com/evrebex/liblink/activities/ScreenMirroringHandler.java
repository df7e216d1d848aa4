/*
 * Runs on the looper it is given and turns message codes into screen changes on
 * ScreenMirroringActivity. The codes map as follows: 291 showConnecting, 292 showConnected, 293
 * goHome, 294 showNetworkError and 295 showEncoderError. Any other code is ignored.
 */
package com.evrebex.liblink.activities;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class ScreenMirroringHandler extends Handler {

    final ScreenMirroringActivity activity;

    ScreenMirroringHandler(ScreenMirroringActivity activity, Looper mainLooper) {
        super(mainLooper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 291:
                activity.showConnecting();
                break;
            case 292:
                activity.showConnected();
                break;
            case 293:
                activity.goHome();
                break;
            case 294:
                activity.showNetworkError();
                break;
            case 295:
                activity.showEncoderError();
                break;
        }
    }
}
