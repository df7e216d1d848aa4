/*
 * A runnable that calls startLoading on the given image view when it runs.
 */
package com.evrebex.liblink.view;

class FileImageReloadTask implements Runnable {
	final FileLoaderImageView view;

	FileImageReloadTask(FileLoaderImageView view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.startLoading();
	}
}
