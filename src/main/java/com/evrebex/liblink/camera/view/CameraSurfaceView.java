/*
 * Preview surface that hands its SurfaceHolder callbacks to a CameraPreview and turns touch
 * gestures into calls on it: two-finger pinches, short taps that focus, and vertical swipes.
 * setCameraManager must be called before the first draw, because onDraw draws the focus indicator
 * through the controller and then invalidates, so the view redraws continuously.
 */
package com.evrebex.liblink.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import com.evrebex.liblink.DisplayHelper;
import com.evrebex.liblink.camera.CameraPreview;
import com.evrebex.liblink.util.EventTracker;

public class CameraSurfaceView extends SurfaceView {

	private CameraPreview cameraController;
	/**
	 * Event time of the last swipe that triggered an action, on the MotionEvent uptime clock
	 * unlike downTime; keeps swipe actions at least 500 ms apart.
	 */
	private long lastPanTime;
	private Context appContext;

	public CameraSurfaceView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CameraSurfaceView(Context context) {
		this(context, null, 0);
	}

	public CameraSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup();
		appContext = context;
	}

	private void setup() {
		// SurfaceView skips onDraw by default; clearing this flag lets onDraw run.
		setWillNotDraw(false);
	}

	public void setCameraManager(CameraPreview cameraController) {
		this.cameraController = cameraController;
		getHolder().addCallback(this.cameraController);
		// The gesture listener is installed only here, so touches do nothing until a controller is
		// set.
		setOnTouchListener(new CameraGestureListener());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		cameraController.drawFocus(canvas);
		// Invalidating inside onDraw schedules the next draw, so the focus drawing repeats
		// continuously.
		invalidate();
	}

	private class CameraGestureListener implements View.OnTouchListener {

		private boolean pinching;
		private PointF downPoint = new PointF();
		private float previousSpan;
		private long downTime;
		private float downY;

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Masking strips the pointer index so a second finger's ACTION_POINTER_DOWN matches;
			// ACTION_POINTER_UP is not handled, so a pinch ends only at the last finger's
			// ACTION_UP.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				onDown(event);
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				onPointerDown(event);
				break;
			case MotionEvent.ACTION_UP:
				onUp(event);
				break;
			case MotionEvent.ACTION_MOVE:
				onPinch(event);
				break;
			default:
				break;
			}
			// Returning true keeps this listener receiving the rest of the gesture.
			return true;
		}

		private void onDown(MotionEvent event) {
			downY = event.getY();
			downTime = System.currentTimeMillis();
		}

		private void onPointerDown(MotionEvent event) {
			// Only exactly two pointers start a pinch; a third finger leaves the state as it is.
			if (event.getPointerCount() == 2) {
				pinching = true;
				downPoint.set(event.getX(), event.getY());
				previousSpan = spacing(event);
			}
		}

		private void onPinch(MotionEvent event) {
			if (pinching) {
				float span = spacing(event);
				// A 10-pixel dead band filters jitter: from span 200, moving to 215 calls
				// setZoom(0), to 185 calls startPreview, and 205 does neither. previousSpan is
				// updated on every move, so the threshold applies per event.
				if (span > previousSpan + 10) {
					cameraController.setZoom(0);
				} else if (span < previousSpan - 10) {
					cameraController.startPreview();
				}
				previousSpan = span;
			}
		}

		/**
		 * After a pinch it refocuses at screen center and skips tap and swipe handling. Otherwise
		 * a release within 300 ms and under 10 px of vertical travel counts as a tap and focuses
		 * there; onSwipe runs either way, but a tap never passes its 50 px threshold.
		 */
		private void onUp(MotionEvent event) {
			if (pinching) {
				pinching = false;
				cameraController
						.focusAt(DisplayHelper.screenWidth / 2, DisplayHelper.screenHeight / 2);
                EventTracker.onEvent(appContext.getApplicationContext(), "CameraActivity", "双指缩放");
			} else {
				if (System.currentTimeMillis() - downTime < 300
						&& Math.abs(event.getY() - downY) < 10) {
					cameraController
							.focusAt(event.getRawX(), event.getRawY());
					invalidate();
                    EventTracker.onEvent(appContext.getApplicationContext(), "CameraActivity", "手动对焦");
				}
				onSwipe(event);
			}
		}

		/**
		 * Distance between the first two pointers, or 1 with fewer than two; for example, pointers
		 * at (0,0) and (30,40) give 50.
		 */
		private float spacing(MotionEvent event) {
			float spacing = 1.0f;
			int pointerCount = event.getPointerCount();
			if (pointerCount >= 2) {
				float x = event.getX(0) - event.getX(1);
				float y = event.getY(0) - event.getY(1);
				spacing = (float) Math.sqrt((x * x + y * y));
			}
			return spacing;
		}

		/**
		 * More than 50 px downward calls onCameraOpened and more than 50 px upward calls
		 * onCameraClosed; in between nothing happens and the 500 ms window is not restarted.
		 */
		private void onSwipe(MotionEvent event) {
			long timeStamp = event.getEventTime();
			if (timeStamp - lastPanTime >= 500) {
				float verticalMove = event.getY() - downY;
				if (verticalMove > 50) {
					cameraController.onCameraOpened();
					lastPanTime = timeStamp;
				} else if (verticalMove < -50) {
					cameraController.onCameraClosed();
					lastPanTime = timeStamp;
				}
			}
		}
	}

}
