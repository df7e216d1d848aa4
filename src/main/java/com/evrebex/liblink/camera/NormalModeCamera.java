/*
 * Plain capture mode built on BaseCameraController without image tools. Its capture, detect, JPEG
 * and point hooks do nothing, and runCapture and runDetect just return true. Only its fixed name
 * strings for the mode and its take, retake and upload actions set it apart.
 */
package com.evrebex.liblink.camera;

import android.content.Context;
import android.graphics.Point;

/**
 * 普通模式拍摄
 */
public class NormalModeCamera extends BaseCameraController {

	public NormalModeCamera(Context context, CameraControl mCamera) {
		super(context, mCamera);
	}

	@Override
	public void resumeCapture() {

	}

	@Override
	public void stopCapture() {

	}

	@Override
	protected void onJpegData(byte[] data) {

	}

	@Override
	protected boolean runCapture() {
		return true;
	}

	@Override
	protected boolean runDetect(Point ps[]) {
		return true;
	}

	@Override
	public void detectPoints(Point ps[]) {

	}

	@Override
	public String getModeName() {
		return "CameraNormalMode";
	}

	@Override
	public String getTakeName() {
		return "CameraNormalModeTake";
	}

	@Override
	public String getRetakeName() {
		return "CameraNormalModeRetake";
	}

	@Override
	public String getUploadName() {
		return "CameraNormalModeUpload";
	}

}
