/*
 * Run through BackgroundExecutor from AbstractUploadView.loadFileInfoAsync. It reads the device
 * id, then asks FileTransferManager2 for an operation on the view's file path, passing null as the
 * last argument.
 */
package com.evrebex.liblink.view;

import com.evrebex.liblink.manager.FileTransferManager2;
import com.evrebex.liblink.util.DeviceIdUtil;

class UploadRequestTask implements Runnable {
	final AbstractUploadView view;

	UploadRequestTask(AbstractUploadView view) {
		this.view = view;
	}

	@Override
	public void run() {
		String deviceId = DeviceIdUtil.getDeviceId(view.context);
		FileTransferManager2.getInstance().requestFileOperation(view.fileItem.getPath(), deviceId, null);
	}
}
