/*
 * Runs on the UI thread after ScreenMirroringStartThread has obtained the service. When the
 * old-server flag is set, it marks mirroring unsupported and shows that message. Otherwise, a
 * still-supported, unconnected session requests capture permission.
 */
package com.evrebex.liblink.activities;

import com.evrebex.liblink.RemoteControlBaseApplication;

class ScreenMirroringStartRunnable implements Runnable {

    final ScreenMirroringStartThread thread;

    ScreenMirroringStartRunnable(ScreenMirroringStartThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        if (RemoteControlBaseApplication.sIsLowServerVersionLowerThan30E) {
            // Nothing here sets the flag back to true, so later runs skip the permission request.
            thread.activity.mirroringSupported = false;
            thread.activity.showPcNotSupported();
        } else if (thread.activity.mirroringSupported && !RemoteControlBaseApplication.sIsLowServerVersionLowerThan30E) {
            if (!thread.activity.mirroringManager.isConnected()) {
                thread.activity.requestCapturePermission();
            }
        }
    }
}
