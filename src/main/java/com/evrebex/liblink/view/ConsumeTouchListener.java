/*
 * A touch listener that returns true, so it consumes every touch event on the view it is attached
 * to.
 */
package com.evrebex.liblink.view;

import android.view.MotionEvent;
import android.view.View;

class ConsumeTouchListener implements View.OnTouchListener {
	final UsageHelperView owner;
	ConsumeTouchListener(UsageHelperView owner) {
		this.owner = owner;
	}
	@Override
	public boolean onTouch(View view, MotionEvent motionevent) {
		return true;
	}
}
