/*
 * Keeps decoded bitmaps in memory, keyed by URL string, in one shared instance that is created on
 * first use with double-checked locking. A null key or bitmap is ignored by put, and a null key
 * makes get return null; entries stay until they are removed or cleared.
 */
package com.evrebex.liblink.util;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class BitmapCache {

	private Map<String, Bitmap> cache = new HashMap<String, Bitmap>();
	private static BitmapCache instance = null;

	public static BitmapCache getInstance() {

		if (instance == null) {
			synchronized (BitmapCache.class) {
				if (instance == null) {
					instance = new BitmapCache();
				}
			}
		}
		return instance;
	}

	public void clear() {
		cache.clear();
	}

	public Bitmap get(String url){
		if(url == null){
			return null;
		}
		
		return cache.get(url);
	}
	
	public void put(String url, Bitmap bitmap){
		if(url == null || bitmap == null){
			return;
		}
		
		cache.put(url, bitmap);
	}
	
	public void remove(String url){
		cache.remove(url);
	}
}
