/*
 * A frame layout that draws a first-use hint. Its background is a FirstUsageHintDrawable built
 * from highlightArea, set by a task posted from the constructor. A bottom-centered button carries
 * the listener passed to setOnClickListener. onTouchEvent takes every touch, but only touches
 * inside highlightArea reach a gesture detector, whose single tap calls the highlight listener.
 * show and hide only track a flag, and hide also removes the overlay from its parent.
 */
package com.evrebex.liblink.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evrebex.liblink.R;
import com.evrebex.liblink.util.DimenUtils;

public class FirstUsageOverlay extends FrameLayout {
	/**
	 * Changed only by show and hide; show does not attach the view anywhere.
	 */
	private Boolean shown = false;
	TextView button;
	/**
	 * Field initializers run before the constructor body continues, so initButton can already read
	 * resources.
	 */
	Resources resources = this.getResources();
	Rect highlightArea;
	private GestureDetector gestureDetector;
	View.OnClickListener highlightClickListener;
	private OnClickListener clickListener;

	public FirstUsageOverlay(Context context, Rect positionOfAreaToHighLight) {
		super(context);
		// The button is built before highlightArea is set. This is fine because the background
		// task that reads highlightArea is posted and runs later.
		initButton();
		highlightArea = positionOfAreaToHighLight;
		post(new OverlayBackgroundTask(this));
		gestureDetector = new GestureDetector(getContext(),
				new OverlayGestureListener(this));
	}

	public void show() {
		shown = true;
	}

	public boolean isShowing() {
		return shown;
	}

	public void hide() {
		shown = false;
		ViewGroup parent = ((ViewGroup) this.getParent());
		if (parent != null) {
			parent.removeView(this);
		}
	}

	private void initButton() {
		button = new Button(getContext());
		LayoutParams params = new FrameLayout.LayoutParams(
				resources.getDimensionPixelSize(R.dimen.first_usage_button_width),
				resources.getDimensionPixelSize(R.dimen.first_usage_button_height));
		params.bottomMargin = resources.getDimensionPixelSize(R.dimen.first_usage_button_margin_bottom);
		params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		button.setLayoutParams(params);
		button.setGravity(Gravity.CENTER_HORIZONTAL);
		button.post(new OverlayButtonBackgroundTask(this));
		button.setTextColor(resources.getColorStateList(R.color.first_usage_button_color));
		button.setTextSize(DimenUtils.getDimension(R.dimen.first_usage_button_text_size, resources));
		button.setText(R.string.link_know_how_to_use);
		if (clickListener != null) {
			button.setOnClickListener(clickListener);
		}
		addView(button);
	}

	/**
	 * The listener goes to the inner button, not to the overlay. It is kept in clickListener only
	 * while button is still null, before initButton has run.
	 */
	@Override
	public void setOnClickListener(OnClickListener listener) {
		if (button != null) {
			button.setOnClickListener(listener);
		} else {
			clickListener = listener;
		}
	}

	public void setOnHighlightIconClickListener(OnClickListener listener) {
		this.highlightClickListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Rect.contains is inclusive at the left and top and exclusive at the right and bottom.
		// With area (0,0,100,100), a tap at (50,50) reaches the detector, and one at (150,50) is
		// swallowed. Returning true keeps touches from reaching views behind the overlay.
		if (highlightArea.contains((int) event.getX(), (int) event.getY()))
			this.gestureDetector.onTouchEvent(event);
		return true;
	}
}
