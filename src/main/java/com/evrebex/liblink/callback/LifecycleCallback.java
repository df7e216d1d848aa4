/*
 * Callback pair with no-argument onShow and onHide hooks.
 */
package com.evrebex.liblink.callback;

/**
 * 显示与隐藏的回调
 */
public interface LifecycleCallback {
	void onShow();
	void onHide();
}
