/*
 * Holds a decoded bitmap with its index, which stays -1 until set, plus a count and a file path.
 */
package com.evrebex.liblink.model;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;

public class ImageItem {
	private int index = -1;
	private int count;
	private String path;
	private Bitmap bitmap;

	public ImageItem(Bitmap bitmap, int index) {
		this.bitmap = bitmap;
		this.index = index;

	}
	public void setPath(String path) {
		this.path = path;
	}
	/**
	 * setPath must be called first, since constructing a File from a null path throws.
	 */
	public String getUri() {
		return Uri.fromFile(new File(path)).toString();
	}
	public void setIndex(int index) {
		this.index = index;
	}

	public Bitmap getBitmap() {
		return this.bitmap;
	}

	public int getIndex() {
		return this.index;
	}

	public void setCount(int count) {
		this.count=count;
	}
	public int getCount() {
		return this.count;
	}

}
