/*
 * Turns touches on the remote screen into pointer commands and into pan and zoom of the decoded
 * picture. onTouch picks a TouchHandler by finger count (one finger sends pointer commands and
 * moves a cursor image, two zoom, three pan), sends moves and ends to the current handler, and
 * then passes every event to a GestureDetector whose callbacks send tap, double-tap and long-press
 * commands. The handlers share tapPending, moved, multiTouch, lastPoint and the span fields, so
 * the order of onStart, onMove and onEnd matters. Pan and zoom go to the H264JNI instance named
 * remote_screen.
 */
package com.evrebex.liblink.view.gesture;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.evrebex.liblink.DisplayHelper;
import com.evrebex.liblink.R;
import com.evrebex.liblink.jni.H264JNI;
import com.evrebex.liblink.manager.TouchCommandSender;
import com.evrebex.liblink.util.ChannelUtil;
import com.evrebex.liblink.util.EventTracker;

public class ScreenTouchController implements TouchListener {

	/**
	 * Receives the start, moves and end of one gesture. The controller swaps the current instance
	 * as fingers go down and up.
	 */
	private interface TouchHandler {
		void onStart(MotionEvent motionEvent);

		void onMove(MotionEvent motionEvent);

		void onEnd(MotionEvent motionEvent);
	}

	/**
	 * Ignores every event. It is current before any gesture, after most gestures end, and when
	 * four or more fingers are down.
	 */
	private class IdleHandler implements TouchHandler {
		public void onStart(MotionEvent motionEvent) {
		}

		public void onMove(MotionEvent motionEvent) {
		}

		public void onEnd(MotionEvent motionEvent) {
		}
	}

	// 单指模式
	private final int oneFingerMode = (byte) 0x1;
	// 双指模式
	private final int twoFingerMode = (byte) 0x2;
	// 三指模式
	private final int threeFingerMode = (byte) 0x3;

	private GestureDetector gestureDetector;
	private Context context;
	/**
	 * Set when one finger touches down. It is cleared once the finger moves past moveThreshold,
	 * when a tap, double tap or long press is recognised, or when the gesture ends.
	 */
	private boolean tapPending = false;
	/**
	 * Set when a two-finger gesture starts and cleared only by a non-special ACTION_DOWN. It is
	 * read at the last finger's release to choose which event name to log.
	 */
	private boolean scaling;
	private boolean moved = false;
	/**
	 * Reference point for the drag threshold and for pan deltas. All handlers write it in onStart.
	 */
	private PointF lastPoint;
	private float lastSpan;
	private float initialSpan;
	private float span;
	/**
	 * Checked before the single-tap command and drag-move commands are sent. startGesture and
	 * resetFlags clear it.
	 */
	private boolean multiTouch = false;
	private TouchCommandSender commandSender;
	/**
	 * Minimum change, in pixels, in the distance between two fingers since the gesture began
	 * before a move counts as a zoom.
	 */
	private final int spanThreshold = 15;
	/**
	 * Pixels a single finger must move on either axis from its touch-down point before the touch
	 * becomes a drag.
	 */
	private final int moveThreshold = 50;
	private RectF displayRect = new RectF();

	private IdleHandler idleHandler;
	private TouchHandler oneFingerHandler;
	private TouchHandler twoFingerHandler;
	private TouchHandler threeFingerHandler;
	private TouchHandler currentHandler;

	private ImageView cursorView;
	private int cursorHalfWidth;
	private int cursorHalfHeight;

	private View screenView;

	class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			commandSender.sendTouchAtDefault((byte) 0xA7, e.getX(), e.getY());
			tapPending = false;
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		/**
		 * Sends 0xA5 and then 0xA6 at the press point and shows the press cursor. Clearing
		 * tapPending means later moves of this finger send nothing, because moved is still false.
		 */
		@Override
		public void onLongPress(MotionEvent e) {
			tapPending = false;
			commandSender.sendTouchAtDefault((byte) 0xA5, e.getX(), e.getY());
			commandSender.sendTouchAtDefault((byte) 0xA6, e.getX(), e.getY());
			showPressCursor(e);
			super.onLongPress(e);
		}

		/**
		 * Skipped while multiTouch is set. Otherwise it sends 0xA4 and drops back to the idle
		 * handler.
		 */
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (!multiTouch) {
				tapPending = false;
				commandSender.sendTouchAtDefault((byte) 0xA4, e.getX(), e.getY());
				currentHandler = idleHandler;
			}
			return super.onSingleTapConfirmed(e);
		}
	}

	private class CursorDragHandler implements TouchHandler {
		@Override
		public void onStart(MotionEvent motionEvent) {
			lastPoint.set(motionEvent.getX(), motionEvent.getY());
			tapPending = true;
			multiTouch = false;
			moved = false;
			showClickCursor(motionEvent);
		}

		@Override
		public void onMove(MotionEvent motionEvent) {
			// While the touch could still be a tap, a move of more than 50 px on either axis
			// starts a drag: 0xA1 at the down point, then 0xA2 at the current point. For example,
			// down at (100,100) and a move to (160,110) gives diffX 60 > 50. After that, each move
			// sends 0xA2 and moves the cursor.
			if (tapPending) {
				float diffX = Math.abs(motionEvent.getX() - lastPoint.x);
				float diffY = Math.abs(motionEvent.getY() - lastPoint.y);
				if (diffX > moveThreshold || diffY > moveThreshold) {
					commandSender.sendTouchAt((byte) 0xA1, lastPoint.x, lastPoint.y);
					commandSender.sendTouchAtDefault((byte) 0xA2, motionEvent.getX(),
							motionEvent.getY());
					moved = true;
					tapPending = false;
				}
			} else if (moved) {
				if (!multiTouch) {
					commandSender.sendTouchAtDefault((byte) 0xA2, motionEvent.getX(),
							motionEvent.getY());
					showClickCursor(motionEvent);
				}
			}
		}

		@Override
		public void onEnd(MotionEvent motionEvent) {
			// Sends 0xA3 at the lift point even when no drag began, then hides the cursor and
			// clears the shared flags.
			commandSender.sendTouchAt((byte) 0xA3, motionEvent.getX(), motionEvent.getY());
			clearCursor();
			resetFlags();
		}
	}

	private class PanHandler implements TouchHandler {
		@Override
		public void onStart(MotionEvent motionEvent) {
			lastPoint.set(motionEvent.getX(), motionEvent.getY());
		}

		@Override
		public void onMove(MotionEvent motionEvent) {
			pan(motionEvent);
		}

		@Override
		public void onEnd(MotionEvent motionEvent) {
			finishGesture(motionEvent);
			resetFlags();
		}
	}

	private class ZoomHandler implements TouchHandler {
		@Override
		public void onStart(MotionEvent motionEvent) {
			lastPoint.set(motionEvent.getX(), motionEvent.getY());
			initialSpan = getSpan(motionEvent);
			lastSpan = initialSpan;

			// 双指开始时结束正在进行的拖动
			if (moved) {
				commandSender.sendTouchAt((byte) 0xA3, motionEvent.getX(), motionEvent.getY());
				moved = false;
				tapPending = false;
			}

			scaling = true;
		}

		@Override
		public void onMove(MotionEvent motionEvent) {
			zoom(motionEvent);
		}

		@Override
		public void onEnd(MotionEvent motionEvent) {
			finishGesture(motionEvent);
			resetFlags();
		}
	}

	public ScreenTouchController(Context context) {
		this.context = context;
		commandSender = new TouchCommandSender();
		gestureDetector = new GestureDetector(this.context, new GestureListener(), null, false);
		lastPoint = new PointF();

		idleHandler = new IdleHandler();
		oneFingerHandler = new CursorDragHandler();
		twoFingerHandler = new ZoomHandler();
		threeFingerHandler = new PanHandler();
		currentHandler = idleHandler;
	}

	public void setScreenView(View screenView) {
		this.screenView = screenView;
	}

	/**
	 * Passes a count of 0 and no video size; the four-argument method reads neither.
	 */
	@Override
	public void onTouch(View view, MotionEvent motionEvent, Point videoSize) {
		onTouch(view, motionEvent, 0, null);
	}

	@Override
	public void onTouch(View view, MotionEvent motionEvent, int pointerCount, Point videoSize) {
		// The first view passed in is kept as the cursor image from then on. Its half size is read
		// once and used to centre the cursor on the touch point. A view not yet laid out reports
		// 0, and the cursor is then placed by its top-left corner.
		if (cursorView == null) {
			cursorView = (ImageView) view;
			int width = cursorView.getWidth();
			int height = cursorView.getHeight();
			cursorHalfWidth = width / 2;
			cursorHalfHeight = height / 2;
		}

		// Masking strips the pointer index, so pointer down and up events match for any finger.
		switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// On the special channel, a first finger always goes straight to the cursor-drag
			// handler and skips the scaling reset and cursor clear.
			if (ChannelUtil.isSpecialChannel()) {
				currentHandler = oneFingerHandler;
				currentHandler.onStart(motionEvent);
			} else {
				scaling = false;
				clearCursor();
				startGesture(motionEvent);
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			clearCursor();
			startGesture(motionEvent);
			break;
		// getPointerCount still includes the lifting finger, so a count of 1 means the last finger
		// left. In that case the scale or drag event is logged and the cursor-drag handler is
		// armed for the detector's later tap callbacks. If fingers remain, the rest of the gesture
		// is ignored.
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
			currentHandler.onEnd(motionEvent);
			// 缩放和移动屏幕结束时向Decoder发送layout消息
			sendPan(0, 0);
			if (motionEvent.getPointerCount() == 1) {
				if(scaling){
					EventTracker.onEvent(context, "RemoteScreenPenScale");
				}else {
					EventTracker.onEvent(context, "RemoteScreenPenDrag");
				}
				
				currentHandler = oneFingerHandler;
			} else {
				currentHandler = idleHandler;
			}

			break;
		case MotionEvent.ACTION_MOVE:
			currentHandler.onMove(motionEvent);
			break;
		case MotionEvent.ACTION_CANCEL:
			currentHandler.onEnd(motionEvent);
			sendPan(0, 0);
			currentHandler = idleHandler;
			break;
		}
		gestureDetector.onTouchEvent(motionEvent);
	}

	/**
	 * A two-finger move counts as a zoom only when the finger distance has changed from the start
	 * by more than 15 px, and by more than the first finger moved on each axis since lastPoint;
	 * otherwise it pans. The scale sent is span over lastSpan: 300/250 gives 1.2, and squaring the
	 * square root returns about the same ratio.
	 */
	private void zoom(MotionEvent motionEvent) {
		span = getSpan(motionEvent);
		float x = motionEvent.getX();
		float y = motionEvent.getY();
		float moveDistanceX = Math.abs(motionEvent.getX() - lastPoint.x);
		float moveDistanceY = Math.abs(motionEvent.getY() - lastPoint.y);
		float spanChange = Math.abs(span - initialSpan);
		if (spanChange > moveDistanceX && spanChange > moveDistanceY && spanChange > spanThreshold) {
			float scaleChange = span / lastSpan;
			scaleChange = (float) Math.sqrt(scaleChange);
			H264JNI.getInstance("remote_screen").setScale2(scaleChange * scaleChange);
		} else {
			pan(motionEvent);
		}

		// lastSpan is updated on both paths, so each zoom step scales by the change since the
		// previous move, not since the start.
		lastSpan = span;
	}

	/**
	 * Multiplies the finger's movement since lastPoint by 8 and then moves lastPoint forward, so
	 * each step sends only its own delta. A 5 px move right becomes 40 before sendPan scales it.
	 */
	private void pan(MotionEvent motionEvent) {
		float moveDistanceX = (motionEvent.getX() - lastPoint.x) * 8;
		float moveDistanceY = (motionEvent.getY() - lastPoint.y) * 8;
		sendPan(moveDistanceX, moveDistanceY);
		lastPoint.set(motionEvent.getX(), motionEvent.getY());
	}

	/**
	 * On any axis where the displayed picture, as reported by getDisplayRect, is smaller than
	 * screenView, the requested move is replaced by the offset that centres it. For a 1000 px view
	 * with a 600 px picture at left 100, that offset is (1000-600)/2-100 = 100. The result is
	 * divided by the DisplayHelper screen size, so setLayout2 receives fractions of the screen.
	 */
	private void sendPan(float moveDistanceX, float moveDistanceY) {
		if (screenView != null) {
			H264JNI.getInstance("remote_screen").getDisplayRect(displayRect, screenView);
			if (displayRect.width() < screenView.getWidth()) {
				moveDistanceX = (screenView.getWidth() - displayRect.width()) / 2 - displayRect.left;
			}
			if (displayRect.height() < screenView.getHeight()) {
				moveDistanceY = (screenView.getHeight() - displayRect.height()) / 2 - displayRect.top;
			}
		}
		float scaledMoveDistanceX = moveDistanceX / DisplayHelper.screenWidth;
		float scaledMoveDistanceY = moveDistanceY / DisplayHelper.screenHeight;

		H264JNI.getInstance("remote_screen").setLayout2(scaledMoveDistanceX, scaledMoveDistanceY);
	}

	/**
	 * The count includes the finger just put down, so a second finger switches to zoom and a third
	 * to pan.
	 */
	private void startGesture(MotionEvent motionEvent) {
		int pointerCount = motionEvent.getPointerCount();

		switch (pointerCount) {
		case 1:
			currentHandler = oneFingerHandler;
			break;
		case 2:
			currentHandler = twoFingerHandler;
			break;
		case 3:
			currentHandler = threeFingerHandler;
			break;
		default:
			currentHandler = idleHandler;
			break;
		}
		multiTouch = false;

		currentHandler.onStart(motionEvent);
	}

	/**
	 * Distance between the first two pointers, for example 50 for (0,0) and (30,40). It is 1 for a
	 * single pointer, which keeps span over lastSpan finite.
	 */
	private float getSpan(MotionEvent motionEvent) {
		float span = 1;
		if (motionEvent.getPointerCount() >= 2) {
			float x = motionEvent.getX(0) - motionEvent.getX(1);
			float y = motionEvent.getY(0) - motionEvent.getY(1);
			span = (float) Math.sqrt(x * x + y * y);
		}
		return span;
	}

	/**
	 * When the cursor view carries a tag view, the touch point is rescaled from screen size to
	 * that view's size. For example, x 960 on a 1920 screen over a 1280-wide view becomes 640.
	 */
	private void showClickCursor(MotionEvent motionEvent) {
		float xAfterScale = motionEvent.getX();
		float yAfterScale = motionEvent.getY();
		if (cursorView != null && cursorView.getTag() != null) {
			View whiteboardView = (View) cursorView.getTag();
			xAfterScale = (whiteboardView.getWidth() * motionEvent.getX()) / DisplayHelper.screenWidth;
			yAfterScale = (whiteboardView.getHeight() * motionEvent.getY()) / DisplayHelper.screenHeight;
			cursorView.clearAnimation();
			cursorView.setImageResource(R.drawable.click_back);
		}
		cursorView.setX(xAfterScale - cursorHalfWidth);
		cursorView.setY(yAfterScale - cursorHalfHeight);
		cursorView.bringToFront();

	}

	/**
	 * Same placement as showClickCursor, but it shows the press image and leaves any running
	 * animation in place.
	 */
	private void showPressCursor(MotionEvent motionEvent) {
		float xAfterScale = motionEvent.getX();
		float yAfterScale = motionEvent.getY();
		if (cursorView != null && cursorView.getTag() != null) {
			View whiteboardView = (View) cursorView.getTag();
			xAfterScale = (whiteboardView.getWidth() * motionEvent.getX()) / DisplayHelper.screenWidth;
			yAfterScale = (whiteboardView.getHeight() * motionEvent.getY()) / DisplayHelper.screenHeight;
			cursorView.setImageResource(R.drawable.press_back);
		}
		cursorView.setX(xAfterScale - cursorHalfWidth);
		cursorView.setY(yAfterScale - cursorHalfHeight);
		cursorView.bringToFront();
	}

	private void clearCursor() {
		cursorView.clearAnimation();
		cursorView.setImageDrawable(null);
	}

	/**
	 * A count of 2 marks the end of a two-finger gesture. Both handlers that call this then run
	 * resetFlags, which clears that mark again.
	 */
	private void finishGesture(MotionEvent event) {
		if (event.getPointerCount() == 2) {
			multiTouch = true;
		}
		clearCursor();
		currentHandler = idleHandler;
	}

	private void resetFlags() {
		tapPending = false;
		moved = false;
		multiTouch = false;
	}
}
