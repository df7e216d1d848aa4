/*
 * Shows one row of the single-choice list, with a title on the left and a radio mark on the right.
 * The mark is drawn by an inner Drawable that paints a selected-image bitmap only while the row is
 * checked and enabled. setSelect and setEnabled change the drawable's flags. setEnabled also swaps
 * the colours and removes or restores the click listener, so a disabled row ignores taps.
 */
package com.evrebex.liblink.view.selector;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrebex.liblink.R;
import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.util.DimenUtils;

public class SelectItemView extends RelativeLayout {
	private TextView titleView;
	private ImageView radioView;
	private RadioDrawable radioDrawable;
	/**
	 * Decoded from the application context's resources once per row, before the constructor body
	 * runs.
	 */
	private Bitmap selectedBitmap = BitmapFactory.decodeResource(RemoteControlBaseApplication.getApplicationContext().getResources(), R.drawable.link_drop_screen_selected_image);
	/**
	 * Kept so that setEnabled(true) can reattach the listener that setEnabled(false) removed.
	 */
	private OnClickListener clickListener;

	public SelectItemView(Context context, int titleId, OnClickListener listener, boolean checked) {
		super(context);
		initViews(context, titleId, checked);
		clickListener = listener;
		setOnClickListener(listener);
	}

	/**
	 * Each call adds a new title view and a new radio view to the row.
	 */
	public void initViews(Context context, int titleId, boolean checked) {
		setBackgroundColor(getResources().getColor(R.color.settings_item_background_color));
		radioDrawable = new RadioDrawable(checked);
		titleView = new TextView(context);
		titleView.setText(titleId);
		titleView.setTextSize(DimenUtils.getDimension(R.dimen.link_setting_select_text_size, getResources()));
		titleView.setTextColor(getResources().getColor(R.color.settings_select_item_text_color));
		titleView.setGravity(Gravity.CENTER_VERTICAL);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(
				R.dimen.link_setting_select_item_height));
		params.leftMargin = getResources().getDimensionPixelSize(R.dimen.link_setting_select_title_padding_left);
		params.addRule(ALIGN_PARENT_LEFT);
		titleView.setLayoutParams(params);
		addView(titleView);

		radioView = new ImageView(context);
		// The radio view is radio_view_size wide and one row tall. It is pinned to the right with
		// the same margin as the title's left margin.
		LayoutParams params1 = new LayoutParams(getResources().getDimensionPixelSize(
				R.dimen.link_setting_select_item_radio_view_size), getResources().getDimensionPixelSize(
				R.dimen.link_setting_select_item_height));
		params1.rightMargin = getResources().getDimensionPixelSize(R.dimen.link_setting_select_title_padding_left);
		params1.addRule(ALIGN_PARENT_RIGHT);
		params1.addRule(CENTER_VERTICAL);
		radioView.setImageDrawable(radioDrawable);
		radioView.setLayoutParams(params1);
		addView(radioView);
	}

	public void setSelect(boolean checked) {
		radioDrawable.setChecked(checked);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// The drawable only stores the disabled flag, so radioView is invalidated below to make it
		// redraw.
		radioDrawable.setDisabled(!enabled);
		if (enabled) {
			// Re-enabling uses white text, not the settings_select_item_text_color set in
			// initViews.
			titleView.setTextColor(getResources().getColor(R.color.white));
			setBackgroundColor(getResources().getColor(R.color.settings_item_background_color));
			setOnClickListener(clickListener);
			radioView.invalidate();
		} else {
			titleView.setTextColor(getResources().getColor(R.color.settings_select_title_text_color));
			setBackgroundColor(getResources().getColor(R.color.app_bg));
			setOnClickListener(null);
			radioView.invalidate();
		}
	}

	private class RadioDrawable extends Drawable {
		private Rect drawRect = new Rect();
		private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private boolean checked;
		private boolean disabled;

		public RadioDrawable(boolean checked) {
			paint.setStyle(Paint.Style.FILL);
			this.checked = checked;
		}

		/**
		 * invalidateSelf asks the hosting ImageView to redraw, so a selection change shows at
		 * once.
		 */
		public void setChecked(boolean checked) {
			this.checked = checked;
			invalidateSelf();
		}

		public void setDisabled(boolean disabled) {
			this.disabled = disabled;
		}

		@Override
		public void draw(Canvas canvas) {
			Rect bounds = getBounds();
			int radioWidth = bounds.width();
			int radioHeight = bounds.height();

			drawRect.left = bounds.left + radioWidth / 6;
			drawRect.top = bounds.top + radioHeight / 3;
			drawRect.right = bounds.right - drawRect.left;
			drawRect.bottom = bounds.bottom - drawRect.top;

			if (checked && !disabled) {
				canvas.drawBitmap(selectedBitmap, null, drawRect, paint);
			}
		}

		/**
		 * Alpha and colour filters are ignored; the bitmap always draws with the drawable's own
		 * paint.
		 */
		@Override
		public void setAlpha(int alpha) {
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
		}

		@Override
		public int getOpacity() {
			return 0;
		}
	}
}
