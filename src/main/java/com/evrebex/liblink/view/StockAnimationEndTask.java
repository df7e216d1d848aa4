/*
 * Posted after the last frame. It calls the view's animation-finished callback if one is set, then
 * clears the background and hides the view.
 */
package com.evrebex.liblink.view;

import android.view.View;

class StockAnimationEndTask implements Runnable {
	final StockAnimationThread thread;

	StockAnimationEndTask(StockAnimationThread thread) {
		this.thread = thread;
	}

	@Override
	public void run() {
		if (thread.frames.outer.animationFinishedListener != null) {
			thread.frames.outer.animationFinishedListener.onAction();
		}

		thread.frames.outer.setBackgroundData(null);
		thread.frames.outer.setVisibility(View.INVISIBLE);
	}
}
