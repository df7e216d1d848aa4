/*
 * Click listener that finishes the FileLibraryActivity it was built with; it serves as the title
 * bar's back button.
 */
package com.evrebex.liblink.activities;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
	final FileLibraryActivity activity;

	FinishClickListener(FileLibraryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
