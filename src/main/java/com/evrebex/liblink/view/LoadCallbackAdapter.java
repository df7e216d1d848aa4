/*
 * A size callback that reapplies the view's base matrix when bindViews is called. It is skipped
 * while no bitmap is loaded.
 */
package com.evrebex.liblink.view;

import com.evrebex.liblink.input.LayoutWatcher;

class LoadCallbackAdapter implements LayoutWatcher.SizeCallback {
	final FileLoaderImageView view;

	LoadCallbackAdapter(FileLoaderImageView view) {
		this.view = view;
	}

	@Override
	public void bindViews() {
		if (view.bitmap != null) {
			view.applyBaseMatrix();
		}
	}
}
