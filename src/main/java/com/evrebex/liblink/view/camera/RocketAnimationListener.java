package com.evrebex.liblink.view.camera;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the rocket progress once its animation ends after the upload is done.
 */
class RocketAnimationListener implements Animation.AnimationListener {
    final CameraUploadProgressView view;

    RocketAnimationListener(CameraUploadProgressView view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (view.uploadDone) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
