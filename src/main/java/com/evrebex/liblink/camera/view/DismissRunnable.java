/*
 * Closes the host popup if its auto-dismiss flag is set; PopupLayoutListener posts it after a
 * delay.
 */
package com.evrebex.liblink.camera.view;

class DismissRunnable implements Runnable {
	
	private final PopupLayoutListener listener;

	DismissRunnable(PopupLayoutListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		if(listener.host.autoDismiss){
			listener.host.popupWindow.dismiss();
		}
	}
	
}
