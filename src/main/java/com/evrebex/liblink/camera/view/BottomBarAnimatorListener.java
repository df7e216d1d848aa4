/*
 * Locks the shutter button while CameraHolderView2 slides its mode bar, so no picture is taken
 * mid-switch. On a normal end it tells the button listener the mode animation finished and then
 * re-enables the shutter; on cancel it only re-enables it.
 */
package com.evrebex.liblink.camera.view;

import android.animation.Animator;

class BottomBarAnimatorListener implements Animator.AnimatorListener {
	final CameraHolderView2 holder;

	BottomBarAnimatorListener(CameraHolderView2 holder) {
		this.holder = holder;
	}

	@Override
	public void onAnimationStart(Animator animation) {
		holder.takePictureButton.setClickable(false);
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		if (holder.cameraButtonListener != null) {
			holder.cameraButtonListener.onModeAnimationEnd();
		}
		holder.takePictureButton.setClickable(true);
	}

	@Override
	public void onAnimationCancel(Animator animation) {
		holder.takePictureButton.setClickable(true);
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}
}
