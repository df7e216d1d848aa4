/*
 * Main-thread handler for RemoteScreenActivity2 that turns stream callbacks into UI changes and
 * runs the timeout and retry chain through the activity's loading and paused flags. Case 16 starts
 * a loop that repeats case 17 every 5 s and arms case 9 after 15 s. Case 9 closes the loading
 * dialog and, unless a closed dialog is showing, falls back to TouchPadActivity.
 */
package com.evrebex.liblink.activities;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.evrebex.liblink.DisplayHelper;
import com.evrebex.liblink.R;
import com.evrebex.liblink.util.EventTracker;
import com.evrebex.liblink.view.ToastHelper;

class RemoteScreenHandler extends Handler {
    final RemoteScreenActivity2 activity;

    RemoteScreenHandler(RemoteScreenActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                activity.controlView.setSize(DisplayHelper.displayMode, DisplayHelper.orientation);
                break;
            // Resolution timeout: the user is warned and the activity is asked to reconnect.
            case 2:
                ToastHelper.showToastResFor(activity.context, R.string.link_remote_screen_get_resolution_timeout, Toast.LENGTH_LONG);
                activity.reconnect();
                break;
            // The loading flag keeps the dialog from being shown a second time when failures
            // repeat.
            case 4:
                if (!activity.loading) {
                    activity.controlView.showDialog();
                    activity.loading = true;
                }
                EventTracker.onEvent(activity, "RemoteScreenFailed");
                break;
            case 5:
                activity.controlView.hideDialog();
                activity.loading = false;
                break;
            case 7:
                // The float from onProgress is truncated, so a value of 23.7 is sent as "23".
                String bitrate = String.valueOf((int) ((Float) msg.obj).floatValue());
                activity.controlSender.sendBitrate(bitrate);
                break;
            case 9:
                if (activity.controlView.isDialogShowing()) {
                    activity.controlView.hideDialog();
                    activity.loading = false;
                }
                // A showing closed dialog takes precedence. Otherwise the retry loop is stopped,
                // the touch pad screen is opened and this activity finishes. The failure is
                // tracked in both cases.
                if (activity.mClosedDialog == null || !activity.mClosedDialog.isShowing()) {
                    removeMessages(17);
                    ToastHelper.showToastResFor(activity.context, R.string.link_main_screen_connection_close_time_out, Toast.LENGTH_LONG);
                    Intent intent = new Intent(activity, TouchPadActivity.class);
                    intent.setPackage(activity.getPackageName());
                    activity.startActivity(intent);
                    activity.finish();
                }
                EventTracker.onEvent(activity, "RemoteScreenFailed");
                break;
            case 16:
                // Shows loading, sends stop and start requests, starts the 5 s stop loop, and arms
                // the 15 s timeout.
                if ((activity.mClosedDialog == null || !activity.mClosedDialog.isShowing()) && !activity.paused) {
                    if (!activity.loading) {
                        activity.controlView.showDialog();
                        activity.loading = true;
                    }
                    activity.controlSender.requestStreamStop();
                    activity.controlSender.requestStreamStart();
                    sendEmptyMessageDelayed(17, 5000);
                    activity.handler.sendEmptyMessageDelayed(9, 15000);
                }
                EventTracker.onEvent(activity, "RemoteScreenFailed");
                break;
            case 17:
                // Sends a stream start every 5 s until 17 is removed by onFinish, onStop or the
                // timeout.
                if ((activity.mClosedDialog == null || !activity.mClosedDialog.isShowing()) && !activity.paused) {
                    if (!activity.loading) {
                        activity.controlView.showDialog();
                        activity.loading = true;
                    }
                    activity.controlSender.requestStreamStart();
                    sendEmptyMessageDelayed(17, 5000);
                }
                break;
        }
    }
}
