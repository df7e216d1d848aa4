/*
 * Runs on the crop view's thread to blank and hide the view, recycle the four bitmaps the manager
 * holds, and optionally drop the view and both matrices.
 */
package com.evrebex.liblink.manager;

import android.view.View;

class ClearCropRunnable implements Runnable {
	final CropManager owner;
	final boolean clearView;

	ClearCropRunnable(CropManager owner, boolean clearView) {
		this.owner = owner;
		this.clearView = clearView;
	}

	@Override
	public void run() {
		if (owner.cropView != null) {
			owner.cropView.setImageBitmap(null);
			owner.cropView.setVisibility(View.GONE);
			// Takes the same monitor the load and save threads use, so recycling and nulling
			// happen as one step for them.
			synchronized (owner) {
				owner.recycleBitmap(owner.displayBitmap);
				owner.displayBitmap = null;
				owner.recycleBitmap(owner.baseBitmap);
				owner.baseBitmap = null;
				owner.recycleBitmap(owner.enhancedBitmap);
				owner.enhancedBitmap = null;
				owner.recycleBitmap(owner.originalBitmap);
				owner.originalBitmap = null;

				if (clearView) {
					owner.cropView = null;
					owner.baseMatrix = null;
					owner.imageMatrix = null;
				}
			}
		}
	}
}
