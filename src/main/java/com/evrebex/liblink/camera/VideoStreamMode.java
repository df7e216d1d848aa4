/*
 * Runs a live video stream mode. setStatus toggles a request to the port manager peer and arms a
 * three-second timeout, and the handler ends that attempt through onShow unless onShowing cancels
 * it first. onShowing connects the encoder, feeds it camera preview frames through
 * PreviewFrameCallback and reports the start, while onHiding or onHide tear the stream down. The
 * streaming flag and frameCount are shared with PreviewFrameCallback, which reads the flag on each
 * frame, and suspended keeps setStatus from starting a new request while a connected stream is
 * live.
 */
package com.evrebex.liblink.camera;

import android.content.Context;
import android.os.Handler;

import com.evrebex.liblink.callback.LifecycleCallback;
import com.evrebex.liblink.callback.VisibilityCallback;
import com.evrebex.liblink.link.QualityStream;
import com.evrebex.liblink.manager.PortManager;
import com.evrebex.liblink.util.EventTracker;
import com.evrebex.liblink.util.PathConfig;

public class VideoStreamMode implements CaptureModeActions,
		LifecycleCallback, VisibilityCallback, QualityStream.QualityListener {

	private PortManager manager;
	/**
	 * Set true both when a request starts and when frames start flowing, so on its own it does not
	 * mean frames are being sent.
	 */
	boolean streaming = false;
	/**
	 * True between onShowing and onHiding; setStatus will not start a new request while it is set.
	 */
	private boolean suspended = false;
	/**
	 * Holds the raw status from setStatus, then the 0 to 3 quarter-turn index from applyRotation;
	 * requestFrame sends it along with the size.
	 */
	private int rotation = 0;
	private int previewWidth;
	private int previewHeight;
	/**
	 * Delay in milliseconds before message 0 fires onShow and abandons a request that onShowing
	 * has not claimed.
	 */
	private final int frameIntervalMs = 1000 * 3;
	private final int initialRotation = 0;
	private StreamStateListener listener;
	/**
	 * Modulo-3 counter advanced by PreviewFrameCallback on each streamed frame.
	 */
	int frameCount;
	QualityStream liveStreamHardware;// 视频推流模块
	/**
	 * Built in a field initializer, so it binds to the looper of the thread that constructs this
	 * object.
	 */
	private Handler handler = new StreamHandler(this);
	private Context parentActivity;

	public VideoStreamMode(Context activity) {
		parentActivity = activity;
		streaming = false;
		liveStreamHardware = new QualityStream();
		liveStreamHardware.setListener(this);
		liveStreamHardware.setStateListener(this);
	}

	public void setPreviewSize(int width, int height) {
		previewWidth = width;
		previewHeight = height;
		liveStreamHardware.setResolution(width, height);
	}

	/**
	 * Forwards the level to the encoder's bitrate, not to camera zoom; onShowing passes 3.
	 */
	public void setZoom(int zoomLevel) {
		liveStreamHardware.setBitrate(zoomLevel);
	}

	/**
	 * The manager is fetched and registered as callback only once; later starts reuse it.
	 */
	private void startStreaming() {
		streaming = true;
		if (manager == null) {
			manager = PortManager.getInstance();
			manager.setCallback(this);
		}
		requestFrame();
	}

	/**
	 * Sends size and rotation to the peer, then arms the timeout; manager must already be set,
	 * which startStreaming ensures.
	 */
	public void requestFrame() {
		manager.sendSize(previewWidth, previewHeight, rotation);
		handler.sendEmptyMessageDelayed(0, frameIntervalMs);
	}

	/**
	 * The pending timeout is cancelled first so onShow cannot fire after a stop, and sendStop goes
	 * out only if a request or stream was live.
	 */
	private void stopStreaming() {
		handler.removeMessages(0);
		if (streaming) {
			if (manager != null)
				manager.sendStop();
			markStopped();
		}
		streaming = false;
	}

	/**
	 * streaming is set before the callback is installed, since PreviewFrameCallback drops every
	 * frame while it is false.
	 */
	private void startPreviewCallback() {
		streaming = true;
		CameraController.getInstance().addCallbackBuffer();
		CameraController.getInstance().setPreviewCallback(
				new PreviewFrameCallback(this));
	}

	private void markStopped() {
		streaming = false;
	}

	@Override
	public void reset() {
	}

	@Override
	public String getModeName() {
		return "CameraVideoStreamMode";
	}

	@Override
	public String getTakeName() {
		return "CameraVideoStreamModeTake";
	}

	@Override
	public String getRetakeName() {
		return null;
	}

	@Override
	public String getUploadName() {
		return null;
	}

	/**
	 * Acts as a toggle: a call while streaming stops, otherwise it starts unless suspended.
	 * Example: status 1 is stored and sent with the size, then applyRotation(-90) maps to (1 + 4)
	 * % 4 = 1, equal to the stored value, so no separate rotation message goes out.
	 */
	@Override
	public void setStatus(int status) {
		rotation = status;
		if (streaming) {
			stopStreaming();
		} else if (!suspended) {
			startStreaming();
			applyRotation(status * -90);
			EventTracker.onEvent(
					parentActivity, "CameraActivity",
					"直播");
		}
	}

	/**
	 * Maps degrees to a quarter-turn index by (rotation / -90 + 4) % 4, so -270 gives 3, 0 gives 0
	 * and +90 gives 3. Only a changed index is sent to the peer, and nothing happens when not
	 * streaming.
	 */
	public void applyRotation(int rotation) {
		if (streaming) {
			// rotation 为 -90/-180/-270 时，分别对应 1/2/3
			int mappedRotation = (rotation / -90 + 4) % 4;
			if (this.rotation != mappedRotation && manager != null)
				manager.sendRotation(mappedRotation);
			this.rotation = mappedRotation;
		}
	}

	/**
	 * Any call stops a live request, whatever the argument.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		if (streaming) {
			stopStreaming();
		}
		streaming = false;
	}

	/**
	 * Runs only for a request started by setStatus; suspended is set so setStatus cannot start
	 * another request while this stream is live, and the timeout is cancelled so onShow does not
	 * end it.
	 */
	@Override
	public void onShowing() {
		if (streaming) {
			setZoom(3);
			suspended = true;
			handler.removeMessages(0);
			liveStreamHardware.connect(7994);
			startPreviewCallback();
			if (listener != null)
				listener.onStarted();
		}
	}

	/**
	 * Clears suspended so the next setStatus can start again; unlike stopStreaming it sends no
	 * stop to the peer.
	 */
	@Override
	public void onHiding() {
		suspended = false;
		handler.removeMessages(0);
		liveStreamHardware.disconnect();
		markStopped();
		if (listener != null)
			listener.onStopped();
	}

	// QualityStream.QualityListener
	@Override
	public void onQuality(PathConfig.StabilityLevel stabilityLevel) {
		// Stability reports are dropped unless streaming is set.
		if (streaming && listener != null)
			listener.onFrame(stabilityLevel);
	}

	/**
	 * onFrame carries stability levels from the encoder, not frame data.
	 */
	public interface StreamStateListener {
		void onStarted();

		void onStopped();

		void onFrame(PathConfig.StabilityLevel stabilityLevel);
	}

	public void setListener(StreamStateListener listener) {
		this.listener = listener;
	}

	/**
	 * Reached both from the delayed message 0 and as a callback; it reports stopped and tells the
	 * peer to stop but leaves the encoder connected, whereas onHide also disconnects it.
	 */
	@Override
	public void onShow() {
		markStopped();
		if (listener != null) {
			listener.onStopped();
		}
		manager.sendStop();
	}

	@Override
	public void onHide() {
		markStopped();
		if (listener != null) {
			listener.onStopped();
		}
		manager.sendStop();
		liveStreamHardware.disconnect();
	}

}
