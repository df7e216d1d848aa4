/*
 * Single taps that FirstUsageOverlay passes on, which are only those inside its highlight area,
 * call the highlight click listener with a null view when one is set.
 */
package com.evrebex.liblink.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

class OverlayGestureListener extends GestureDetector.SimpleOnGestureListener {
	final FirstUsageOverlay overlay;

	OverlayGestureListener(FirstUsageOverlay overlay) {
		this.overlay = overlay;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (overlay.highlightClickListener != null) {
			overlay.highlightClickListener.onClick(null);
		}
		return super.onSingleTapUp(e);
	}
}
