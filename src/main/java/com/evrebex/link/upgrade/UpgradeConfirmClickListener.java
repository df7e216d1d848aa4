/*
 * Handles the upgrade dialog's confirm button by asking Bugly to start the download. It skips that
 * when the strategy task already reports a finished download, and the dialog closes in either
 * case.
 */
package com.evrebex.link.upgrade;

import android.content.DialogInterface;

import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.download.DownloadTask;

class UpgradeConfirmClickListener implements DialogInterface.OnClickListener {

    final UpgradeManager upgradeManager;


    UpgradeConfirmClickListener(UpgradeManager manager) {
        this.upgradeManager = manager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DownloadTask downloadTask = Beta.getStrategyTask();
        // status 2: already downloaded, nothing to start
        if (downloadTask == null || downloadTask.getStatus() != 2) {
            Beta.startDownload();
        }
        dialog.dismiss();
    }
}
