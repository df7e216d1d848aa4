/*
 * Colour capture mode built on BaseCameraController. It forwards the camera's preview and picture
 * sizes to the image tools after the base class receives them. A full capture and a capture
 * bounded by detected corner points both run enhancePhoto, then hand the bytes to enhanceAndSave
 * or enhanceAndCut. The name methods return fixed strings for the mode and for its take, retake
 * and upload actions.
 */
package com.evrebex.liblink.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

import com.norreria.app.paperscan.util.HexinImageTools;

/**
 * 彩色模式拍摄
 */
public class ColorModeCamera extends BaseCameraController {

	public ColorModeCamera(Context context, CameraControl mCamera, HexinImageTools imageTools) {
		super(context, mCamera, imageTools);
	}

	@Override
	public void applyPreviewSize(CameraDimensions cd)
    {
    	super.applyPreviewSize(cd);
		imageTools.setPriviewSize(cd.previewWidth, cd.previewHeight);
		imageTools.setPictureSize(cd.pictureWidth, cd.pictureHeight);
    }

	@Override
	protected boolean runCapture() {//增强图片
		//原图增强
		byte[] pic = imageTools.enhancePhoto(null);
		return enhanceAndSave(pic);
	}

	@Override
	protected void onBitmapReady(Bitmap bmp) {

	}

	@Override
	protected boolean runDetect(Point ps[])
	{
		byte[] pic = imageTools.enhancePhoto(null, ps);
		return enhanceAndCut(pic);
	}

	@Override
	public String getModeName() {
		return "CameraColorMode";
	}

	@Override
	public String getTakeName() {
		return "CameraColorModeTake";
	}

	@Override
	public String getRetakeName() {
		return "CameraColorModeRetake";
	}

	@Override
	public String getUploadName() {
		return "CameraColorModeUpload";
	}

}
