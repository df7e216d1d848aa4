/*
 * Receives the result of UpdateChecker for the settings activity. Each outcome first cancels the
 * progress dialog, then either offers the update or shows a toast with the result.
 */
package com.evrebex.liblink.activities;

import com.evrebex.liblink.R;
import com.evrebex.liblink.input.UpdateChecker;
import com.evrebex.liblink.model.ServerInfo;
import com.evrebex.liblink.view.ToastHelper;

class UpdateCheckCallback implements UpdateChecker.UpdateCallback {
    final LinkSettingsActivity activity;

    UpdateCheckCallback(LinkSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUpdateAvailable(ServerInfo info) {
        activity.cancelUpdateCheck();
        // showUpdateDialog shows the offer only while the activity is started.
        activity.showUpdateDialog(info);
    }

    @Override
    public void onUpToDate() {
        activity.cancelUpdateCheck();
        ToastHelper.showToast(activity, activity.getString(R.string.link_main_version_update_check_none));
    }

    @Override
    public void onCheckFailed() {
        activity.cancelUpdateCheck();
        // A failed check uses the same timeout message as TimeoutHandler.
        ToastHelper.showToast(activity, activity.getString(R.string.link_main_version_update_network_timeout));
    }

    @Override
    public void onNoNetwork() {
        activity.cancelUpdateCheck();
        ToastHelper.showToast(activity, activity.getString(R.string.link_main_version_update_network_unavailable));
    }
}
