/*
 * Runs on the crop view's thread after a background load and pushes the loaded bitmap, its matrix
 * and the crop rectangle into the view before revealing it.
 */
package com.evrebex.liblink.manager;

import android.view.View;

class ApplyLoadedBitmapRunnable implements Runnable {
	final LoadBitmapThread loader;

	ApplyLoadedBitmapRunnable(LoadBitmapThread loader) {
		this.loader = loader;
	}

	@Override
	public void run() {
		// Does nothing if the view was dropped before this ran.
		if (loader.owner.cropView != null) {
			loader.owner.updateCropRect(loader.owner.initialRotation);
			loader.owner.cropView.setImageBitmap(loader.owner.displayBitmap);
			loader.owner.cropView.setImageMatrix(loader.owner.imageMatrix);
			loader.owner.applyRotation(loader.owner.targetRotation);
			loader.owner.cropView.setVisibility(View.VISIBLE);
		}
	}
}
