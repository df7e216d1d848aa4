/*
 * Paper-document capture mode built on BaseCameraController. It forwards the camera's preview and
 * picture sizes to the image tools after the base class receives them. A full capture and a
 * capture bounded by detected corner points both run enhancePaper, then pass the bytes to
 * enhanceAndSave or enhanceAndCut. The name methods return fixed strings for the mode and for its
 * take, retake and upload actions.
 */
package com.evrebex.liblink.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

import com.norreria.app.paperscan.util.HexinImageTools;

/**
 * 纸质文档模式拍摄
 */
public class DocumentModeCamera extends BaseCameraController {

	public DocumentModeCamera(Context context, CameraControl mCamera, HexinImageTools imageTools) {
		super(context, mCamera, imageTools);
	}

	//获取尺寸
	@Override
	public void applyPreviewSize(CameraDimensions cd)
	{
		super.applyPreviewSize(cd);
		imageTools.setPriviewSize(cd.previewWidth, cd.previewHeight);
		imageTools.setPictureSize(cd.pictureWidth, cd.pictureHeight);
	}

	@Override
	protected boolean runCapture() {
		//原图增强
		byte[] pic = imageTools.enhancePaper(null);
		return enhanceAndSave(pic);
	}

	@Override
	protected void onBitmapReady(Bitmap bmp) {

	}

	@Override
	protected boolean runDetect(Point[] ps) {
		byte[] pic = imageTools.enhancePaper(null, ps);
		return enhanceAndCut(pic);
	}

	@Override
	public String getModeName() {
		return "CameraDocumentMode";
	}

	@Override
	public String getTakeName() {
		return "CameraDocumentModeTake";
	}

	@Override
	public String getRetakeName() {
		return "CameraDocumentModeRetake";
	}

	@Override
	public String getUploadName() {
		return "CameraDocumentModeUpload";
	}


}
