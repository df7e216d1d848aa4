/*
 * Opens UploadedFilesActivity on click; the button exists only when the low-server-version flag is
 * false.
 */
package com.evrebex.liblink.activities;

import android.content.Intent;
import android.view.View;

class UploadedFilesClickListener implements View.OnClickListener {
	final FileLibraryActivity activity;

	UploadedFilesClickListener(FileLibraryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, UploadedFilesActivity.class);
		activity.startActivity(intent);
	}
}
