/*
 * A text view that registers touch and global-layout listeners when constructed and can turn
 * itself a quarter turn counter-clockwise.
 */
package com.evrebex.link.camera.view;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class CameraModeTextView extends TextView{

	public CameraModeTextView(Context context)
	{
		// Every constructor chains to the three-argument one, so the listeners are always
		// installed.
		this(context, null, 0);
	}

	public CameraModeTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public CameraModeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		setupListeners();
	}
	
	final void animateRotation(){
		// The pivot is the view's centre, so a 200×60 view pivots at (100, 30). With zero duration
		// the rotation from 0 to -90 degrees is applied at once.
		final ObjectAnimator rotateAnimation;
		// 设置动画的中心
		
		this.setPivotX(this.getWidth() / 2);
		this.setPivotY(this.getHeight() / 2);
		float angle = 0;
		
		angle = -90;
		PropertyValuesHolder rotateAnim = PropertyValuesHolder.ofFloat("rotation", 0f, angle);
		rotateAnimation = ObjectAnimator.ofPropertyValuesHolder(this, rotateAnim);
		rotateAnimation.setDuration(0);
		rotateAnimation.start();
	}
	
	long lastTapTime;
	private void setupListeners(){		
		this.setOnTouchListener(new CameraModeTouchListener(this));
		
		this.getViewTreeObserver().addOnGlobalLayoutListener(new CameraModeLayoutListener(this));
		
	
	}
	
	public void setOnTapListener(OnTapListener listener)
	{
		// Only one listener is kept, and a later call replaces it.
		this.tapListener = listener;
	}
	
	OnTapListener tapListener;
}
