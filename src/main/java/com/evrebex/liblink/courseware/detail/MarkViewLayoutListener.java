/*
 * Runs on each global layout of markView until the view's width equals the screen width, then
 * calls its bindViews once and unregisters itself, choosing the removal method by API level.
 */
package com.evrebex.liblink.courseware.detail;

import android.os.Build;
import android.view.ViewTreeObserver;

import com.evrebex.liblink.DisplayHelper;

class MarkViewLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final CoursewareDetailFragment detail;

	MarkViewLayoutListener(CoursewareDetailFragment detail) {
		this.detail = detail;
	}

	@Override
	public void onGlobalLayout() {
		if (detail.markView.getWidth() == DisplayHelper.screenWidth) {
			detail.markView.bindViews();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				detail.markView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			} else {
				detail.markView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		}
	}
}
