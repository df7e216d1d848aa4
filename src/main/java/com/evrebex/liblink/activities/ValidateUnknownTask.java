/*
 * Runnable that only shows the unknown-result toast. Unlike the other validation tasks, it leaves
 * the dialog and the current user unchanged.
 */
package com.evrebex.liblink.activities;

import com.evrebex.liblink.R;

class ValidateUnknownTask implements Runnable {
    final RemoteControlActivity2 activity;

    ValidateUnknownTask(RemoteControlActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showToast(activity.getString(R.string.link_main_server_validate_result_unknown));
    }
}
