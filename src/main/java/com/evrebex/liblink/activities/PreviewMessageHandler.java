/*
 * Handles messages on the looper it is given. For what 291, it passes the message's String object
 * and the activity's storagePath to requestFileOperation; other messages are ignored.
 */
package com.evrebex.liblink.activities;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evrebex.liblink.manager.FileTransferManager2;

class PreviewMessageHandler extends Handler {
	final HistoryPreviewActivity activity;

	PreviewMessageHandler(HistoryPreviewActivity activity, Looper looper) {
		super(looper);
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 291:
			FileTransferManager2.getInstance().requestFileOperation(
					(String) msg.obj, activity.storagePath, null);
			break;

		default:
			break;
		}

	}
}
