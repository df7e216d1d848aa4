/*
 * Handles only message code 0, which VideoStreamMode posts with a delay in requestFrame, by
 * calling the owner's onShow.
 */
package com.evrebex.liblink.camera;

import android.os.Handler;
import android.os.Message;

class StreamHandler extends Handler {
	final VideoStreamMode owner;

	StreamHandler(VideoStreamMode owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			owner.onShow();
		}
	}
}
