/*
 * Runs after onNewIntent has chosen the tab. It points currentFragment at that tab's fragment and,
 * when a video_path extra is present, scrolls that fragment to the file.
 */
package com.evrebex.liblink.activities;

import android.content.Intent;

import com.evrebex.liblink.filebrowse.BaseFileFragment;

class NewIntentRunnable implements Runnable {
	final FileLibraryActivity activity;
	final Intent intent;

	NewIntentRunnable(FileLibraryActivity activity, Intent intent) {
		this.activity = activity;
		this.intent = intent;
	}

	@Override
	public void run() {
		activity.currentFragment = (BaseFileFragment) activity.pagerAdapter
				.getItem(activity.currentTab);
		String videoPath = intent.getStringExtra("video_path");
		if (null != videoPath) {
			activity.currentFragment.scrollToFileName(videoPath);
		}
	}
}
