/*
 * A one-shot layout listener that sizes DashProgressBar's five dashes once the bar has a width,
 * removes itself, and then starts the animation.
 */
package com.evrebex.liblink.view;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.ViewTreeObserver;

@SuppressWarnings("deprecation")
class ProgressLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final DashProgressBar progressBar;

	ProgressLayoutListener(DashProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onGlobalLayout() {
		// A width of zero means no layout yet, so the listener waits for a later pass. With
		// integer math, a width of 500 gives dashWidth 10 and offsets -10, 90, 190, 290 and 390.
		if (progressBar.getWidth() != 0) {
			progressBar.dashWidth = progressBar.getWidth() / 50;
			for (int i = 0; i < 5; i++) {
				progressBar.dashOffsets[i] = progressBar.getWidth() / 5 * i - progressBar.dashWidth;
			}
			// removeOnGlobalLayoutListener was added in API 16; older releases only have the
			// deprecated removeGlobalOnLayoutListener.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			    progressBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			} else {
			    progressBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
			progressBar.startAnimation();
		}
	}
}
