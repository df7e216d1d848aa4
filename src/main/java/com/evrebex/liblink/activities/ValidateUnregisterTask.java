/*
 * Runnable for an unregistered device. It cancels a showing validate dialog, clears the current
 * user under the activity's lock and toasts the unregister message.
 */
package com.evrebex.liblink.activities;

import com.evrebex.liblink.R;

/**
 * 设备取消注册
 */
class ValidateUnregisterTask implements Runnable {
    final RemoteControlActivity2 activity;

    ValidateUnregisterTask(RemoteControlActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.validateDialog != null && activity.validateDialog.isShowing()) {
            activity.validateDialog.cancel();
        }
        synchronized (activity) {
            activity.currentUser = null;
        }
        activity.showToast(activity.getString(R.string.link_main_server_validate_result_unregister));
    }
}
