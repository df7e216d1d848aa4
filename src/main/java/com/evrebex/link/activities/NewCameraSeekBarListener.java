/*
 * Forwards every progress change of the vertical seek bar straight to setCameraRotation. Touch
 * start and stop are ignored, so the rotation follows the bar while it is dragged rather than on
 * release.
 */
package com.evrebex.link.activities;

import com.evrebex.link.view.VerticalSeekBar;

class NewCameraSeekBarListener implements VerticalSeekBar.OnSeekBarChangeListener {
    final NewCameraActivity activity;

    NewCameraSeekBarListener(NewCameraActivity newCameraActivity) {
        this.activity = newCameraActivity;
    }

    @Override
    public void onStartTrackingTouch(VerticalSeekBar verticalSeekBar, int i) {
    }

    @Override
    public void onProgressChanged(VerticalSeekBar verticalSeekBar, int i) {
        this.activity.setCameraRotation(i);
    }

    @Override
    public void onStopTrackingTouch(VerticalSeekBar verticalSeekBar, int i) {
    }
}
