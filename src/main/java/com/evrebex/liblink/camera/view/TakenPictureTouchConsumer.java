/*
 * Consumes touches on the taken-picture panel that no child button took, so they do not pass
 * through to the preview behind it.
 */
package com.evrebex.liblink.camera.view;

import android.view.MotionEvent;
import android.view.View;

class TakenPictureTouchConsumer implements View.OnTouchListener {
	final CameraHolderView2 holder;

	TakenPictureTouchConsumer(CameraHolderView2 holder) {
		this.holder = holder;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
