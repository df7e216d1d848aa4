/*
 * Listener for resize, move and scale changes, each reported as two ints.
 */
package com.evrebex.liblink.callback;

/**
 * 改变监听 
 */
public interface ChangeListener {
	void onResize(int first, int second);
	void onMove(int first, int second);
	void onScale(int first, int second);
}
