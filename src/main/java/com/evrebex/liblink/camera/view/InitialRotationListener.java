/*
 * Rotates its label once, on the first layout pass when the size is known, then unregisters so
 * later layouts do not repeat the rotation.
 */
package com.evrebex.liblink.camera.view;

import android.view.ViewTreeObserver;

class InitialRotationListener implements
		ViewTreeObserver.OnGlobalLayoutListener {
	final CameraModeTextView textView;

	InitialRotationListener(CameraModeTextView textView) {
		this.textView = textView;
	}

	@Override
	public void onGlobalLayout() {
		textView.animateRotation();
		textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	}
}
