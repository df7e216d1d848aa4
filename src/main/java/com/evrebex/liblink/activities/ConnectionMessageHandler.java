/*
 * Runs the dialog work that BaseLinkActivity posts from its callbacks. Case 0 shows the
 * connection-closed dialog with the message text, but only when the activity is started and
 * neither dialog is showing. Case 1 closes any closed dialog and shows the lock dialog unless one
 * is already up.
 */
package com.evrebex.liblink.activities;

import android.os.Handler;
import android.os.Message;

import com.evrebex.liblink.manager.HeartBeatManager;

class ConnectionMessageHandler extends Handler {
    final BaseLinkActivity activity;

    ConnectionMessageHandler(BaseLinkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // The heartbeat is released even when the guards below suppress the dialog.
                HeartBeatManager.getInstance().release();
                if ((activity.mClosedDialog == null || !activity.mClosedDialog.isShowing()) && (activity.mLockDialog == null || !activity.mLockDialog.isShowing())) {
                    if (activity.mStarted) {
                        String text = (String)msg.obj;
                        activity.permissionLabel(text);
                    }
                }
                break;
            case 1:
                if (activity.mClosedDialog != null && activity.mClosedDialog.isShowing()) {
                    activity.mClosedDialog.dismiss();
                }

                if (activity.mLockDialog == null || !activity.mLockDialog.isShowing()) {
                    activity.showScreenLockDialog();
                }
        }
    }
}
