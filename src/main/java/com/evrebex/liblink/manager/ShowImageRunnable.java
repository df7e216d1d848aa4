/*
 * Posted by restoreBitmap to show the restored bitmap and matrix with the editor hidden.
 */
package com.evrebex.liblink.manager;

class ShowImageRunnable implements Runnable {
	final CropManager owner;

	ShowImageRunnable(CropManager owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.cropView.setImageBitmap(owner.displayBitmap);
		owner.cropView.setImageMatrix(owner.imageMatrix);
		owner.cropView.setEditorVisible(false);
	}
}
