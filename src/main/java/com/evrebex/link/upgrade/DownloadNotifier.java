/*
 * Shows download progress in a notification and installs the package once Bugly finishes the
 * download. It calls back into UpgradeManager for the notification objects, the install intent and
 * toasts. Progress and completion are handled only on API 26 or newer, where
 * showDownloadNotification builds the channel and builder; older devices see only the failure
 * toast.
 */
package com.evrebex.link.upgrade;

import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.link.R;
import com.tencent.bugly.beta.download.DownloadListener;
import com.tencent.bugly.beta.download.DownloadTask;

class DownloadNotifier implements DownloadListener {

    final UpgradeManager upgradeManager;

    DownloadNotifier(UpgradeManager manager) {
        this.upgradeManager = manager;
    }

    @Override
    public void onReceive(DownloadTask task) {
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            // Builds the channel and builder on the first progress event; later calls skip that
            // because notificationManager is already set.
            upgradeManager.showDownloadNotification();
            // Multiplying before dividing keeps integer precision: 250 of 1000 bytes gives 25000 /
            // 1000 = 25.
            int progress = (int) (task.getSavedLength() * 100 / task.getTotalLength());
            upgradeManager.notificationBuilder.setProgress(100, progress, false);
            upgradeManager.notificationBuilder
                    .setContentText(RemoteControlBaseApplication.getApplicationContext().getResources().getString(R.string.download_progress) + progress + "%");
            upgradeManager.notificationManager.notify(1024, upgradeManager.notificationBuilder.build());
        }
    }

    @Override
    public void onCompleted(DownloadTask downloadTask) {
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            upgradeManager.notificationBuilder.setContentText(RemoteControlBaseApplication.getApplicationContext().getResources().getString(R.string.start_check));
            upgradeManager.notificationManager.notify(1024, upgradeManager.notificationBuilder.build());
            // The authority must match the app's declared FileProvider, or getUriForFile cannot
            // map the saved file to a content URI.
            Uri uri = FileProvider.getUriForFile(RemoteControlBaseApplication.getApplicationContext(),
                    "com.evrebex.link.fileProvider",
                    downloadTask.getSaveFile());
            upgradeManager.installApk(uri);
            // Id 1024 is shared with showDownloadNotification, so this removes the single progress
            // notification.
            upgradeManager.notificationManager.cancel(1024);
        }
    }

    @Override
    public void onFailed(DownloadTask downloadTask, int code, String errorMessage) {
        upgradeManager.showToast(errorMessage);
    }
}
