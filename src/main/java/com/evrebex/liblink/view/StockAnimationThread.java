/*
 * Plays an animation drawable's frames from a background thread. For each frame it sleeps that
 * frame's duration, then posts a StockFrameUpdateTask to the view. After the loop it posts
 * StockAnimationEndTask.
 */
package com.evrebex.liblink.view;

class StockAnimationThread extends Thread {
	final RoundStockView.StockAnimation frames;
	final int frameCount;

	StockAnimationThread(RoundStockView.StockAnimation frames, int frameCount) {
		this.frames = frames;
		this.frameCount = frameCount;
	}

	@Override
	public void run() {
		int currentFrame = 0;
		while (currentFrame < this.frameCount) {
			// An interrupt skips only that frame's update; the loop goes on and the end task is
			// still posted. With three frames of 100 ms each, frames 0, 1 and 2 are posted at
			// about 100, 200 and 300 ms.
			try {
				sleep(frames.animationDrawable.getDuration(currentFrame));
				this.frames.outer.post(new StockFrameUpdateTask(this, currentFrame));
			} catch (InterruptedException exception) {
				exception.printStackTrace();
			}
			currentFrame++;
		}
		this.frames.outer.post(new StockAnimationEndTask(this));
	}
}
