/*
 * On a media-mounted broadcast, shows the scan dialog, clears the file lists and rebuilds the
 * activity's tabs and title indicator. The other mount actions are received but ignored.
 */
package com.evrebex.liblink.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evrebex.liblink.util.LinkFileManager;

class MediaMountedReceiver extends BroadcastReceiver {
	final FileLibraryActivity activity;

	MediaMountedReceiver(FileLibraryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
			activity.showScanDialog();

			LinkFileManager.getInstance().clearLists();
			activity.tabs.clear();
			FileLibraryActivity.createTabsOf(activity, activity.tabs);
			activity.titleIndicator.setTabs(activity.currentTab, activity.tabs,
					activity.pager);
		}
	}
}
