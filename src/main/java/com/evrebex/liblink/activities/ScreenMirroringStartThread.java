/*
 * Calls ScreenMirroringService.getInstance off the UI thread and discards its result. It then
 * posts ScreenMirroringStartRunnable, so the follow-up checks run on the UI thread only after that
 * call returns.
 */
package com.evrebex.liblink.activities;

import com.evrebex.liblink.services.ScreenMirroringService;

class ScreenMirroringStartThread extends Thread {

    final ScreenMirroringActivity activity;

    ScreenMirroringStartThread(ScreenMirroringActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ScreenMirroringService.getInstance();
        activity.runOnUiThread(new ScreenMirroringStartRunnable(this));
    }
}
