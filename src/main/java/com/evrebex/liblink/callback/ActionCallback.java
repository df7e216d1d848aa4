/*
 * Single callback, onAction, taking no arguments and returning nothing.
 */
package com.evrebex.liblink.callback;

/**
 * 行为回调
 */
public interface ActionCallback {
	
	void onAction();
}
