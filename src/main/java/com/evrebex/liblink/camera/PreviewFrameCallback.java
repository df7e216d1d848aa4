/*
 * Receives camera preview frames while the owning stream mode is streaming, gives each buffer back
 * to the camera for reuse, and passes every third frame to the owner's stream encoder.
 */
package com.evrebex.liblink.camera;

import android.hardware.Camera;

class PreviewFrameCallback implements Camera.PreviewCallback {
	final VideoStreamMode owner;

	PreviewFrameCallback(VideoStreamMode owner) {
		this.owner = owner;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (owner.streaming) {
			try {
				camera.addCallbackBuffer(data);
				// The counter cycles 1, 2, 0, so starting from 0 only the third, sixth and later
				// multiples of three frames are enqueued.
				owner.frameCount = (owner.frameCount + 1) % 3;
				if (owner.frameCount == 0)
					owner.liveStreamHardware.enqueueFrame(data);
			} catch (RuntimeException exception) {
				exception.printStackTrace();
			}
		}
	}
}
