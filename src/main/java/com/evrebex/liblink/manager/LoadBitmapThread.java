/*
 * Background loader started by CropManager.loadImage. Under the manager's lock it takes the
 * original and enhanced bitmaps from the cache and picks one as the base. It then builds a base
 * matrix that centers the base, scales its width to the requested size and applies the initial
 * rotation. Finally it posts ApplyLoadedBitmapRunnable so the view shows the result.
 */
package com.evrebex.liblink.manager;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.evrebex.liblink.DisplayHelper;
import com.evrebex.liblink.util.BitmapCache;

class LoadBitmapThread extends Thread {
	final CropManager owner;
	final String path;
	final int size;

	LoadBitmapThread(CropManager owner, String path, int size) {
		this.owner = owner;
		this.path = path;
		this.size = size;
	}

	@Override
	public void run() {
		synchronized (owner) {
			owner.originalBitmap = BitmapCache.getInstance().get(path);
			owner.enhancedBitmap = BitmapCache.getInstance().get("enhance");
			// Empties the whole cache after reading, so both entries must be cached before
			// loadImage runs; if the chosen base is missing, a 1×1 bitmap is used below.
			BitmapCache.getInstance().clear();

			if (owner.isViewReady()) {
				owner.baseBitmap = owner.originalBitmap;
			} else {
				owner.baseBitmap = owner.enhancedBitmap;
			}

			if (owner.baseBitmap == null) {
				owner.baseBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
			}

			// Example: a size of 1920 with a bitmap 1000 pixels wide gives scale 1.92.
			float scale = size / (float) owner.baseBitmap.getWidth();
			owner.baseMatrix.postTranslate(DisplayHelper.screenWidth / 2 - owner.baseBitmap.getWidth() / 2,
					DisplayHelper.screenHeight / 2 - owner.baseBitmap.getHeight() / 2);
			owner.baseMatrix.postScale(scale, scale, DisplayHelper.screenWidth / 2, DisplayHelper.screenHeight / 2);
			owner.baseMatrix.postRotate(owner.initialRotation, DisplayHelper.screenWidth / 2, DisplayHelper.screenHeight / 2);

			// imageMatrix starts as a copy, so later changes leave baseMatrix as it was.
			owner.imageMatrix = new Matrix(owner.baseMatrix);
			synchronized (owner) {
				owner.displayBitmap = owner.baseBitmap;
			}
			// Without a view, the state is loaded but nothing is shown.
			if (owner.cropView != null) {
				owner.cropView.post(new ApplyLoadedBitmapRunnable(this));
			}
		}
	}
}
