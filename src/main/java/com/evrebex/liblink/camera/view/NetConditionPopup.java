/*
 * Shows a short message in a popup, with the text drawn rotated a quarter turn counterclockwise,
 * placed left of an anchor view and centred vertically on the screen. The constructor builds the
 * view tree once: a LinearLayout holding one RotatedTextView, wrapped in a PopupWindow. showAt
 * reuses that tree for each message. The container has no size when the window is first placed, so
 * showAt registers a PopupLayoutListener, which repositions the window after layout and then
 * schedules DismissRunnable.
 */
package com.evrebex.liblink.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evrebex.liblink.DisplayHelper;
import com.evrebex.liblink.R;

public class NetConditionPopup {
	
	private Context context;
	private RotatedTextView conditionText;
	/**
	 * Read by DismissRunnable when it runs, not when showAt is called, so a change made after
	 * showAt still takes effect.
	 */
	boolean autoDismiss;
	PopupWindow popupWindow;
	LinearLayout container;
	
	public NetConditionPopup(Context context){		
		this.context = context;
		
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams containerLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		containerLayoutParam.gravity = Gravity.CENTER;
		container.setLayoutParams(containerLayoutParam);
		container.setBackgroundResource(R.drawable.link_camera_mode_popup_bg);
		
		conditionText = new RotatedTextView(this.context);		
		conditionText.setTextColor(this.context.getResources().getColor(R.color.link_net_condition_popup_text_color));
		container.addView(conditionText);		
		
		popupWindow = new PopupWindow(container, android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		// A non-null background, even an empty one, is what lets outside touches dismiss the
		// window on older platform versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable(this.context.getResources(), (Bitmap) null));
	}
	
	public void setAutoDismiss(boolean autoDismiss){
		this.autoDismiss = autoDismiss;
	}
	
	public void showAt(View anchorView, int messageID){
		conditionText.setText(context.getString(messageID));
		int[] location = new int[2];
		anchorView.getLocationOnScreen(location);
		
		// With no gravity, x and y are screen coordinates. x is the anchor's left edge minus the
		// container width, so the popup's right edge meets the anchor. Before the first layout the
		// width and height are 0, so the window first appears at the anchor's x at mid-screen
		// until PopupLayoutListener corrects it.
		popupWindow.showAtLocation(anchorView, 0, 
				location[0] - container.getWidth(), 
				DisplayHelper.screenHeight / 2 - container.getHeight() /2);
		container.getViewTreeObserver().addOnGlobalLayoutListener(
				new PopupLayoutListener(this, location, anchorView) );
	}
	
		
	/**
	 * 逆时针旋转90度绘制的TextView
	 */
	class RotatedTextView extends TextView{
		
		public RotatedTextView(Context context) {
			this(context, null, 0);
		}

		public RotatedTextView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}
		
		/**
		 * Moves the origin to the bottom-left corner, rotates -90 degrees so the text runs upward,
		 * then applies the padding offsets before drawing the laid-out text.
		 */
		@Override
	    protected void onDraw(Canvas canvas) {
			TextPaint textPaint = getPaint();
			textPaint.setColor(getCurrentTextColor());
			textPaint.drawableState = getDrawableState();
			canvas.save();
			canvas.translate(0, getHeight());
			canvas.rotate(-90);
			canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
			getLayout().draw(canvas);
			canvas.restore();
	    }

		/**
		 * Measures with the width and height specs swapped, then swaps the result. For example,
		 * text that measures 200 by 40 gives a view 40 wide and 200 tall, which fits the rotated
		 * drawing.
		 */
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(heightMeasureSpec, widthMeasureSpec);
			setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
		}
		
	}
	
	
}
