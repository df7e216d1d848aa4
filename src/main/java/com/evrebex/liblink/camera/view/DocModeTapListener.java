/*
 * Forwards a tap on the document mode label to the holder's button listener if one is set, without
 * switching modes itself.
 */
package com.evrebex.liblink.camera.view;

class DocModeTapListener implements CameraModeTextView.OnTapListener {
	final CameraHolderView2 holder;

	DocModeTapListener(CameraHolderView2 holder) {
		this.holder = holder;
	}

	@Override
	public void onTap() {
		if (holder.cameraButtonListener != null) {
			holder.cameraButtonListener.onDocModeSelected();
		}
	}
}
