/*
 * Forwards a tap on the color mode label to the holder's button listener if one is set; it does
 * not switch modes itself.
 */
package com.evrebex.liblink.camera.view;

class ColorModeTapListener implements CameraModeTextView.OnTapListener {
	final CameraHolderView2 holder;

	ColorModeTapListener(CameraHolderView2 holder) {
		this.holder = holder;
	}

	@Override
	public void onTap() {
		if (holder.cameraButtonListener != null) {
			holder.cameraButtonListener.onColorModeSelected();
		}
	}
}
