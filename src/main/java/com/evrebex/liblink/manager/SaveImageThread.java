/*
 * Background save step. With no pending rotation and no edit, it reports the original path.
 * Otherwise it rotates displayBitmap by the pending delta, writes it next to the original, reports
 * the new path and drops the manager's bitmap references.
 */
package com.evrebex.liblink.manager;

import android.graphics.Bitmap;

import com.evrebex.liblink.util.BitmapUtils;

class SaveImageThread extends Thread {
	final CropManager owner;
	final CropManager.SaveCallback callback;

	SaveImageThread(CropManager owner, CropManager.SaveCallback callback) {
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public void run() {
		if ((owner.rotationDelta == 0) && !owner.edited) {
			callback.onSaved(owner.imagePath);
		} else if ((owner.displayBitmap != null) && (!owner.displayBitmap.isRecycled())) {
			Bitmap outputBitmap = BitmapUtils.rotateBitmap(owner.displayBitmap, owner.rotationDelta);
			// Cuts the last four characters of the path and appends the current millisecond time
			// and .jpg, so photo.png becomes photo followed by that time and .jpg.
			String rotatedName = owner.imagePath.substring(0, owner.imagePath.length() - 4) + System.currentTimeMillis() + ".jpg";
			BitmapUtils.saveBitmap(outputBitmap, rotatedName);
			callback.onSaved(rotatedName);
			synchronized (owner) {
				owner.baseBitmap = null;
				owner.displayBitmap = null;
			}
			System.gc();
		}
	}
}
