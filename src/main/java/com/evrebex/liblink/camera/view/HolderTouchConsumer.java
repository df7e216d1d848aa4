/*
 * Consumes every touch on the live-preview panel that no child took, so those events stop there
 * instead of reaching views behind it.
 */
package com.evrebex.liblink.camera.view;

import android.view.MotionEvent;
import android.view.View;

class HolderTouchConsumer implements View.OnTouchListener {
	final CameraHolderView2 holder;

	HolderTouchConsumer(CameraHolderView2 holder) {
		this.holder = holder;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
