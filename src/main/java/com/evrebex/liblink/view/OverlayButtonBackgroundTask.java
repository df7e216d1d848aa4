/*
 * Posted from the overlay's initButton to set the first-use button's background drawable after the
 * button is created.
 */
package com.evrebex.liblink.view;

import com.evrebex.liblink.R;

class OverlayButtonBackgroundTask implements Runnable {
	final FirstUsageOverlay overlay;

	OverlayButtonBackgroundTask(FirstUsageOverlay overlay) {
		this.overlay = overlay;
	}

	@Override
	public void run() {
		overlay.button.setBackgroundResource(R.drawable.first_usage_button);
	}
}
