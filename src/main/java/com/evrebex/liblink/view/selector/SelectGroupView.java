/*
 * Builds a vertical single-choice list: a title row, then SelectItemView rows separated by thin
 * dividers. The group is the click listener of every row, so onClick moves the radio mark to the
 * clicked row and then calls the listener registered for that row. selectedItem tracks the row
 * that currently holds the mark.
 */
package com.evrebex.liblink.view.selector;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrebex.liblink.DisplayHelper;
import com.evrebex.liblink.R;
import com.evrebex.liblink.util.DimenUtils;

import java.util.HashMap;
import java.util.Map;

public class SelectGroupView extends LinearLayout implements View.OnClickListener {
	private SelectItemView selectedItem;

	/**
	 * Per-row callbacks, keyed by the row view itself and looked up in onClick.
	 */
	private Map<SelectItemView, View.OnClickListener> itemListeners = new HashMap<SelectItemView, View.OnClickListener>();

	public SelectGroupView(Context context, int title) {
		super(context);
		addTitle(context, title);
	}

	private void addTitle(Context context, int titleId) {
		setOrientation(VERTICAL);
		TextView title = new TextView(context);
		title.setText(titleId);
		title.setTextSize(DimenUtils.getDimension(R.dimen.link_setting_select_text_size, getResources()));
		title.setTextColor(getResources().getColor(R.color.settings_select_title_text_color));
		title.setPadding(
				getResources().getDimensionPixelSize(R.dimen.link_setting_select_title_padding_left), 0, 0, 0);
		title.setGravity(Gravity.CENTER_VERTICAL);
		title.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(
				R.dimen.link_setting_select_item_height)));
		addView(title);
	}

	public void addItem(int titleId, View.OnClickListener listener, boolean checked) {
		SelectItemView item = new SelectItemView(getContext(), titleId, this, checked);
		item.setId(item.hashCode());
		itemListeners.put(item, listener);
		// The title is always the first child, so a divider is added only from the second row on.
		// With the title and one row present the count is 2, and a divider becomes the third
		// child.
		if (getChildCount() > 1) {
			View divider = new View(getContext());
			// The divider height is the display density truncated to an int, roughly one dp.
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, (int) DisplayHelper.density);
			params.leftMargin = getResources().getDimensionPixelSize(R.dimen.link_setting_select_title_padding_left);
			divider.setBackgroundColor(getResources().getColor(R.color.settings_select_divider_color));
			divider.setLayoutParams(params);
			addView(divider); // divider
		}
		item.setLayoutParams((new LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(
				R.dimen.link_setting_select_item_height))));
		addView(item);
		// The last row added as checked becomes selectedItem; earlier checked rows keep their own
		// checked drawing.
		if (checked) {
			selectedItem = item;
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Applies to every child, so the title and the dividers receive the flag as well as the
		// rows.
		int itemCount = getChildCount();
		for (int i = 0; i < itemCount; i++) {
			View item = getChildAt(i);
			item.setEnabled(enabled);
		}
	}

	@Override
	public void onClick(View v) {
		// Clicking the row that is already selected does nothing, so its listener is not called
		// again.
		if (selectedItem != v) {
			if (selectedItem != null) {
				selectedItem.setSelect(false);
			}
			selectedItem = (SelectItemView) v;
			selectedItem.setSelect(true);
			itemListeners.get(selectedItem).onClick(selectedItem);
		}
	}

}
