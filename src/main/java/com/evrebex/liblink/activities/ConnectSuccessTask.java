package com.evrebex.liblink.activities;

import com.evrebex.liblink.util.Logger2;

class ConnectSuccessTask implements Runnable {
    final RemoteControlActivity2 activity;

    ConnectSuccessTask(RemoteControlActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Logger2.logInfo("RemoteControlActivity", "accessPoint connect succeed");
        // Cancels the wait dialog only while it is still showing.
        if (activity.connectWaitDialog != null && activity.connectWaitDialog.isShowing()) {
            activity.connectWaitDialog.cancel();
        }
        // A validation attempt is made only when retryCount is non-zero, and the QR content is
        // sent only if a code was scanned.
        if (activity.retryCount != 0) {
            activity.showValidateDialog();
            if (activity.qrCodeInfo != null) {
                activity.validateUser(activity.qrCodeInfo.content);
            }
        }
    }
}
