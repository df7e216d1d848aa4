/*
 * Runnable that carries one stability level to NewCameraActivity's network prompt; it touches a
 * view, so it must run on the UI thread. It acts only while the activity is streaming: GOOD hides
 * the prompt, UNSTABLE and BAD show it with their own message, and any other level changes
 * nothing.
 */
package com.evrebex.link.activities;

import com.evrebex.liblink.util.PathConfig;
import com.evrebex.link.R;

class NetworkStatusUpdater implements Runnable {
    final NewCameraActivity activity;
    final PathConfig.StabilityLevel quality;

    NetworkStatusUpdater(NewCameraActivity newCameraActivity, PathConfig.StabilityLevel stabilityLevel) {
        this.activity = newCameraActivity;
        this.quality = stabilityLevel;
    }

    @Override
    public void run() {
        if (this.activity.streaming) {
            switch (this.quality) {
                case GOOD:
                    // 8 is View.GONE, and the 0 used below is View.VISIBLE.
                    this.activity.networkPrompt.setVisibility(8);
                    return;
                case UNSTABLE:
                    this.activity.networkPrompt.setText(this.activity.getString(R.string.link_camera_stream_network_unstable));
                    this.activity.networkPrompt.setVisibility(0);
                    return;
                case BAD:
                    this.activity.networkPrompt.setText(this.activity.getString(R.string.link_camera_stream_network_bad));
                    this.activity.networkPrompt.setVisibility(0);
                    return;
                default:
                    return;
            }
        }
    }
}
