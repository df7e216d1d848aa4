/*
 * Mode label that detects short taps through TapTouchListener and turns itself a quarter turn
 * counterclockwise once it is first laid out. tapListener and lastDownTime are package fields that
 * TapTouchListener reads and writes directly.
 */
package com.evrebex.liblink.camera.view;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class CameraModeTextView extends TextView {

	OnTapListener tapListener;
	long lastDownTime;

	public CameraModeTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CameraModeTextView(Context context) {
		this(context, null, 0);
	}

	public CameraModeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initListeners();
	}

	/**
	 * The pivot is the center taken from the laid-out size, which is why InitialRotationListener
	 * calls this after layout; with 0 ms duration the label lands on -90 degrees at once.
	 */
	final void animateRotation() {
		setPivotX(getWidth() / 2);
		setPivotY(getHeight() / 2);
		PropertyValuesHolder angleHolder = PropertyValuesHolder.ofFloat(
				"rotation", 0, -90);
		ObjectAnimator.ofPropertyValuesHolder(this, angleHolder)
				.setDuration(0).start();
	}

	/**
	 * The touch listener is set here, so any later setOnTouchListener call replaces tap detection.
	 */
	private void initListeners() {
		setOnTouchListener(new TapTouchListener(this));
		getViewTreeObserver().addOnGlobalLayoutListener(
				new InitialRotationListener(this));
	}

	public interface OnTapListener {
		void onTap();
	}

	public void setOnTapListener(OnTapListener tapListener) {
		this.tapListener = tapListener;
	}
}
