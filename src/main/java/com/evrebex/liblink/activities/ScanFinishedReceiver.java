/*
 * Dismisses and clears the activity's scan dialog when the scan-finished broadcast arrives; if no
 * dialog is showing, the broadcast has no effect.
 */
package com.evrebex.liblink.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ScanFinishedReceiver extends BroadcastReceiver {
	final FileLibraryActivity activity;

	ScanFinishedReceiver(FileLibraryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (null != activity.scanDialog) {
			activity.scanDialog.dismiss();
			activity.scanDialog = null;
		}
	}
}
