/*
 * Touch listener returning true for every event, so every touch on the view it is set on counts as
 * handled.
 */
package com.evrebex.liblink.filebrowse;

import android.view.MotionEvent;
import android.view.View;

/**
 * 消费所有触摸事件
 */
class ConsumeTouchListener implements View.OnTouchListener {
	final FileTransferFragment owner;

	ConsumeTouchListener(FileTransferFragment fileTransferFragment) {
		owner = fileTransferFragment;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return true;
	}
}
