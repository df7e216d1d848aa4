/*
 * Click listener that finishes the given HistoryPreviewActivity whenever the view it is set on is
 * clicked.
 */
package com.evrebex.liblink.activities;

import android.view.View;

class HistoryPreviewFinishListener implements View.OnClickListener {
	final HistoryPreviewActivity activity;

	HistoryPreviewFinishListener(HistoryPreviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
