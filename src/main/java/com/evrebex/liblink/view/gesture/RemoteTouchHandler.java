/*
 * Sends each accepted press, move or release on a whiteboard view through a TouchCommandSender,
 * scaled against the video size, and then passes the same event to the PlainWhiteboardView. The
 * idle flag lets moves and releases through only after a press has started a gesture.
 */
package com.evrebex.liblink.view.gesture;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.evrebex.liblink.manager.TouchCommandSender;
import com.evrebex.liblink.view.annotation.PlainWhiteboardView;

public class RemoteTouchHandler implements TouchListener {

	private TouchCommandSender commandSender;
	/**
	 * True between gestures. ACTION_DOWN sets it false and the first release or cancel sets it
	 * back, so a second release is dropped.
	 */
	private boolean idle;

	public RemoteTouchHandler() {
		commandSender = new TouchCommandSender();
		idle = true;
	}

	@Override
	public void onTouch(View view, MotionEvent motionEvent, Point videoSize) {
		dispatch(view, motionEvent, null, videoSize);
	}

	@Override
	public void onTouch(View view, MotionEvent motionEvent, int pointerCount, Point videoSize) {
		dispatch(view, motionEvent, Integer.valueOf(pointerCount), videoSize);
	}

	/**
	 * A null pointerCount selects the plain press send; otherwise the count goes out as the extra
	 * value. The view must be a PlainWhiteboardView or the cast throws.
	 */
	private void dispatch(View view, MotionEvent motionEvent, Integer pointerCount, Point videoSize) {
		PlainWhiteboardView whiteboardView = (PlainWhiteboardView) view;
		// The raw action is compared without masking, so only a pointer-up for pointer index 0
		// matches ACTION_POINTER_UP, and other pointer events match no case.
		switch (motionEvent.getAction()) {
		case MotionEvent.ACTION_DOWN:
			idle = false;
			if (pointerCount == null) {
				commandSender.sendTouchScaled((byte) 0xD1, motionEvent.getX(), motionEvent.getY(), videoSize.x,
						videoSize.y);
			} else {
				commandSender.sendTouchScaledWithExtra((byte) 0xD1, motionEvent.getX(), motionEvent.getY(), videoSize.x,
						videoSize.y, pointerCount.intValue());
			}
			whiteboardView.dispatchTouch(motionEvent);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_POINTER_UP:
			if (!idle) {
				idle = true;
				commandSender.sendTouchScaled((byte) 0xD3, motionEvent.getX(), motionEvent.getY(), videoSize.x,
						videoSize.y);
				whiteboardView.dispatchTouch(motionEvent);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!idle) {
				commandSender.sendTouchScaled((byte) 0xD2, motionEvent.getX(), motionEvent.getY(), videoSize.x,
						videoSize.y);
				whiteboardView.dispatchTouch(motionEvent);
			}
			break;
		}
	}
}
