/*
 * A runnable that reapplies the base matrix of the view reached through the load thread, then sets
 * that view's bitmap field on it again.
 */
package com.evrebex.liblink.view;

class BitmapRestoreTask implements Runnable {
	final FileLoaderImageView.ImageLoadThread owner;

	BitmapRestoreTask(FileLoaderImageView.ImageLoadThread owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.outer.applyBaseMatrix();
		owner.outer.setImageBitmap(owner.outer.bitmap);
	}
}
