/*
 * Callback for touches on a video view, with or without a separate pointer count.
 */
package com.evrebex.liblink.view.gesture;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

public interface TouchListener {

	void onTouch(View view, MotionEvent motionEvent, Point videoSize);

	void onTouch(View view, MotionEvent motionEvent, int pointerCount, Point videoSize);
}
