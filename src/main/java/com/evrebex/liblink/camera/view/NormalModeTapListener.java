/*
 * Forwards a tap on the normal mode label to the holder's button listener if one is set, without
 * switching modes itself.
 */
package com.evrebex.liblink.camera.view;

class NormalModeTapListener implements CameraModeTextView.OnTapListener {
	final CameraHolderView2 holder;

	NormalModeTapListener(CameraHolderView2 holder) {
		this.holder = holder;
	}

	@Override
	public void onTap() {
		if (holder.cameraButtonListener != null) {
			holder.cameraButtonListener.onNormalModeSelected();
		}
	}
}
