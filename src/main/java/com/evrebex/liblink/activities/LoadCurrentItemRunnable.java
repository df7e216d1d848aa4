/*
 * Posted by FileLibraryActivity after pager setup, it points currentFragment at the adapter's
 * fragment for currentTab, so transfer events reach that tab.
 */
package com.evrebex.liblink.activities;

import com.evrebex.liblink.filebrowse.BaseFileFragment;

class LoadCurrentItemRunnable implements Runnable {
	final FileLibraryActivity activity;

	LoadCurrentItemRunnable(FileLibraryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.currentFragment = (BaseFileFragment) activity.pagerAdapter
				.getItem(activity.currentTab);
	}
}
