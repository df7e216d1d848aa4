/*
 * Runnable for an invalid validation result. It cancels a showing validate dialog, clears the
 * current user under the activity's lock and toasts
 * link_main_server_validate_result_invalid_timeout.
 */
package com.evrebex.liblink.activities;

import com.evrebex.liblink.R;

class ValidateInvalidTask implements Runnable {
    final RemoteControlActivity2 activity;

    ValidateInvalidTask(RemoteControlActivity2 activity) {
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
        activity.showToast(activity.getString(R.string.link_main_server_validate_result_invalid_timeout));
    }
}
