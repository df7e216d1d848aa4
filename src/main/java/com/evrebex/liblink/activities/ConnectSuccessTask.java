/*
 * Runs after the access point connects. It cancels the wait dialog if it is showing. When
 * retryCount is non-zero, it reopens the validate dialog and, if qrCodeInfo is held, passes its
 * content through handleQrContent again.
 */
package com.evrebex.liblink.activities;

import com.renvivex.log.loglib.LogUtil;

class ConnectSuccessTask implements Runnable {
    final RemoteControlActivity2 activity;

    ConnectSuccessTask(RemoteControlActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        LogUtil.debug("RemoteControlActivity", "accessPoint connect succeed");
        if (activity.connectWaitDialog != null && activity.connectWaitDialog.isShowing()) {
            activity.connectWaitDialog.cancel();
        }
        if (activity.retryCount != 0) {
            activity.showValidateDialog();
            if (activity.qrCodeInfo != null) {
                activity.handleQrContent(activity.qrCodeInfo.content);
            }
        }
    }
}
