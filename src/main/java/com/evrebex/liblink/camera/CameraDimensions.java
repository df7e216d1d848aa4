/*
 * Holds the picture and preview pixel sizes that getSizes returns, or zeros when they are
 * unavailable.
 */
package com.evrebex.liblink.camera;

/**
 * 相机照片尺寸与预览尺寸
 */
public class CameraDimensions {
	public int pictureWidth, pictureHeight, previewWidth, previewHeight;
}
