/*
 * Runnable for a locked device. It cancels a showing validate dialog, clears the current user
 * under the activity's lock and shows the link_device_lock string as a toast.
 */
package com.evrebex.liblink.activities;

import com.evrebex.liblink.R;

/**
 * 设备被锁定
 */
class DeviceLockedTask implements Runnable {
    final RemoteControlActivity2 activity;

    DeviceLockedTask(RemoteControlActivity2 activity) {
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
        activity.showToast(activity.getString(R.string.link_device_lock));
    }
}
