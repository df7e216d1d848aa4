/*
 * On each layout pass while registered, lets the subclass measure the mode bar, jumps the bar to
 * initialMode and sets the shutter button to -90 degrees at once. It passes itself to
 * onModeBarLaidOut, so that call decides whether it stays registered.
 */
package com.evrebex.liblink.camera.view;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.ViewTreeObserver;

class ModeBarLayoutListener implements
		ViewTreeObserver.OnGlobalLayoutListener {
	final CameraHolderView2 holder;

	ModeBarLayoutListener(CameraHolderView2 holder) {
		this.holder = holder;
	}

	@Override
	public void onGlobalLayout() {
		holder.onModeBarLaidOut(((CameraHolderView2) holder).photoModeBar, this);

		// Needs modeYPositions filled by the call above, or the array lookup fails.
		holder.animateToMode( holder.initialMode);
		PropertyValuesHolder holder1 = PropertyValuesHolder
				.ofFloat("rotation", 0, -90);
		ObjectAnimator.ofPropertyValuesHolder(holder.takePictureButton, holder1)
				.setDuration(0).start();
	}
}
