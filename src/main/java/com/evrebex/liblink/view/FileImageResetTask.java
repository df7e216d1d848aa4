/*
 * A runnable that reapplies the view's base matrix, then invalidates the view so it is redrawn
 * with that matrix.
 */
package com.evrebex.liblink.view;

class FileImageResetTask implements Runnable {
	final FileLoaderImageView view;

	FileImageResetTask(FileLoaderImageView view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.applyBaseMatrix();
		view.invalidate();
	}
}
