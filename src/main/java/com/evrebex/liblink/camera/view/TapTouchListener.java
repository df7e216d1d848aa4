/*
 * Turns a press and release on a mode label into onTap when they are under 300 ms apart, timing
 * them with the label's lastDownTime field. Movement is not checked, so a quick drag off the label
 * still counts, and every event is consumed.
 */
package com.evrebex.liblink.camera.view;

import android.view.MotionEvent;
import android.view.View;

class TapTouchListener implements View.OnTouchListener {
	final CameraModeTextView textView;

	TapTouchListener(CameraModeTextView textView) {
		this.textView = textView;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			textView.lastDownTime = System.currentTimeMillis();
			break;
		case MotionEvent.ACTION_UP:
			// For example, a down at t and an up at t + 250 ms fires onTap, while an up at t + 300
			// ms does not.
			if (System.currentTimeMillis() - textView.lastDownTime < 300
					&& textView.tapListener != null) {
				textView.tapListener.onTap();
			}
			break;
		default:
			break;
		}
		return true;
	}
}
