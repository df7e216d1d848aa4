/*
 * Handles the delayed update timeout message from showUpdateProgress on the main looper.
 */
package com.evrebex.liblink.activities;

import android.os.Handler;
import android.os.Message;

import com.evrebex.liblink.R;
import com.evrebex.liblink.view.ToastHelper;

class TimeoutHandler extends Handler {
    final LinkSettingsActivity activity;

    TimeoutHandler(LinkSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Fires only if the message was not removed by onDetach: it cancels the progress dialog
        // and reports a network timeout.
        if (msg.what == 0x123) {
            activity.cancelUpdateCheck();
            ToastHelper.showToast(activity, activity.getString(R.string.link_main_version_update_network_timeout));
        }
    }
}
