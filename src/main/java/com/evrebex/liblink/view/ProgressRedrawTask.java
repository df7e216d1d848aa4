/*
 * A timer task that redraws the progress bar. It uses postInvalidate because TimerTask runs on the
 * timer's own thread, not the UI thread.
 */
package com.evrebex.liblink.view;

import java.util.TimerTask;

class ProgressRedrawTask extends TimerTask {
	final DashProgressBar progressBar;

	ProgressRedrawTask(DashProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	@Override
	public void run() {
		progressBar.postInvalidate();
	}
}
