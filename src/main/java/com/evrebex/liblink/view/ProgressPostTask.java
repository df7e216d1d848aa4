/*
 * Posted below Jelly Bean to pass an upload result, together with the task's saved previous
 * status, to AbstractUploadView.updateStatus.
 */
package com.evrebex.liblink.view;

class ProgressPostTask implements Runnable {
	final AbstractUploadView.UploadAsyncTask parent;
	final Integer result;

	ProgressPostTask(AbstractUploadView.UploadAsyncTask parent, Integer result) {
		this.parent = parent;
		this.result = result;
	}

	@Override
	public void run() {
		parent.outer.updateStatus(result, parent.previousStatus);
	}
}
