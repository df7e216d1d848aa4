/*
 * Runs on the view's thread and sets the view's background to the frame at frameIndex of the
 * animation drawable.
 */
package com.evrebex.liblink.view;

class StockFrameUpdateTask implements Runnable {
	final StockAnimationThread thread;
	final int frameIndex;

	StockFrameUpdateTask(StockAnimationThread thread, int frameIndex) {
		this.thread = thread;
		this.frameIndex = frameIndex;
	}

	@Override
	public void run() {
		thread.frames.outer.setBackgroundData(thread.frames.animationDrawable.getFrame(frameIndex));
	}
}
