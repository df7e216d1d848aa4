/*
 * Gives FirstUsageOverlay a FirstUsageHintDrawable built from its highlight rectangle and cover
 * color. It is posted from the constructor, so highlightArea is already set when it runs.
 * setBackground exists only from API 16, so older releases use the deprecated
 * setBackgroundDrawable.
 */
package com.evrebex.liblink.view;

import android.os.Build;

import com.evrebex.liblink.R;
import com.evrebex.liblink.drawable.FirstUsageHintDrawable;

class OverlayBackgroundTask implements Runnable {
	final FirstUsageOverlay overlay;

	OverlayBackgroundTask(FirstUsageOverlay overlay) {
		this.overlay = overlay;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void run() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			overlay.setBackground(new FirstUsageHintDrawable(overlay.highlightArea,
					overlay.resources.getColor(R.color.link_first_usage_indicator_cover_color), overlay.resources));
		} else {
			overlay.setBackgroundDrawable(new FirstUsageHintDrawable(overlay.highlightArea,
					overlay.resources.getColor(R.color.link_first_usage_indicator_cover_color), overlay.resources));
		}
	}
}
