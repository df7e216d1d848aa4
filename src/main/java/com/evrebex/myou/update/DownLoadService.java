/*
 * A Service that fetches the package described by an Update parcel and reports on it through a
 * RemoteViews notification. Each start command reads the Update and a mode value, type.
 * checkLocalFiles then searches the download directory by MD5. A full-package match finishes at
 * once and a patch match goes to LocalFileChecker. Otherwise DownloadManager writes to the full or
 * .patch file with a DownloadCallback. updateProgressNotification and handleDownloadFinished read
 * the shared update, type, progress and notification fields, so onStartCommand must run before
 * them.
 */
package com.evrebex.myou.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.evrebex.net.DownloadManager;
import com.evrebex.util.IntentUtils;
import com.evrebex.util.Logger;
import com.evrebex.util.Md5Utils;
import com.evrebex.util.ShellUtils;
import com.evrebex.myou.update.model.Update;

import java.io.File;

public class DownLoadService extends Service {
    Update update;
    String downloadDir;
    File targetFile;
    /**
     * Taken from the "type" extra, default 0. In mode 0 progress is shown and the service stops
     * after finishing. In mode 1 the notification becomes a tap-to-install entry and the service
     * keeps running.
     */
    int type;

    NotificationManager notificationManager;
    private Notification notification;
    int layoutId;
    /**
     * A percentage from 0 to 100, drawn against a maximum of 100, which must be set before
     * updateProgressNotification is called.
     */
    int progress;

    /**
     * Static, so it outlives one service instance; each start command replaces it with the
     * listener from DownloadListenerHolder.
     */
    static MengYouDownloadListener downloadListener;

    private File downloadDirFile;

    private void setDownloadListener(MengYouDownloadListener downloadListener) {
        DownLoadService.downloadListener = downloadListener;
    }

    /**
     * Two passes over the directory. The first looks for a file whose MD5 equals update.fileMd5
     * and finishes with it directly. Only when none matches does the second look for
     * update.patchMd5 and pass that file to LocalFileChecker with the marker "local". The result
     * is false when listFiles yields null, and the caller then downloads.
     */
    private boolean checkLocalFiles(File file) {
        if (file.listFiles() != null) {
            for (File localFile : file.listFiles()) {
                Logger.debug("Local file " + localFile.getName() + " md5 : "
                        + Md5Utils.getFileMd5(localFile) + ", update file md5 : "
                        + update.fileMd5);
                if (Md5Utils.checkMd5(update.fileMd5, localFile)) {
                    handleDownloadFinished(localFile);
                    return true;
                }
            }
            for (File localFile : file.listFiles()) {
                Logger.debug("Local file " + localFile.getName() + " md5 : "
                        + Md5Utils.getFileMd5(localFile) + ", update patch md5 : "
                        + update.patchMd5);
                if (Md5Utils.checkMd5(update.patchMd5, localFile)) {
                    new LocalFileChecker(this)
                            .execute(localFile.getPath(), "local");
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Resource ids are resolved by name at runtime with getIdentifier, so the host app must supply
     * the mengyou_* ids and the downloaded string. Mode 1 shows no progress at all.
     */
    final void updateProgressNotification() {
        if (UpdatePrefs.isNotificationEnabled(this)) {
            switch (type) {
                case 0:
                    notification.contentView.setProgressBar(
                            getResources().getIdentifier(
                                    "mengyou_progress_bar", "id",
                                    getPackageName()), 100, progress, false);
                    notification.contentView.setTextViewText(
                            getResources().getIdentifier(
                                    "mengyou_notification_title", "id",
                                    getPackageName()),
                            getString(getResources().getIdentifier(
                                    "downloaded", "string",
                                    getPackageName())) + progress + "%");
                    notification.contentView.setImageViewResource(
                            getResources().getIdentifier(
                                    "mengyou_notification_icon", "id",
                                    getPackageName()),
                            getApplicationInfo().icon);
                    notificationManager.notify(layoutId, notification);
                    break;
                case 1:
                    break;
            }
        }
    }

    /**
     * In mode 0 the optional auto-install runs before stopSelf, and onDestroy then cancels the
     * notification. Mode 1 leaves the service running and, only when notifications are enabled,
     * turns the notification into the install prompt.
     */
    final void handleDownloadFinished(File file) {
        switch (type) {
            case 0:
                if (UpdatePrefs.isAutoInstall(this)) {
                    startActivity(IntentUtils.getInstallIntent(file));
                }
                stopSelf();
                break;
            case 1:
                if (UpdatePrefs.isNotificationEnabled(this)) {
                    // Mode 705 lets other users enter the directory and 604 lets them read the
                    // file, so processes outside this app, such as the installer started from the
                    // notification, can open the package.
                    ShellUtils.exec(new String[]{"chmod", "705",
                            file.getParent()});
                    ShellUtils.exec(new String[]{"chmod", "604",
                            file.getPath()});
                    notification.contentIntent = PendingIntent.getActivity(this, 0, IntentUtils.getInstallIntent(file), 0);
                    notification.contentView.setProgressBar(
                            getResources().getIdentifier(
                                    "mengyou_progress_bar", "id",
                                    getPackageName()), 100, 100, false);
                    notification.contentView.setTextViewText(
                            getResources().getIdentifier(
                                    "mengyou_notification_title", "id",
                                    getPackageName()),
                            getString(getResources().getIdentifier(
                                    "click_to_install", "string",
                                    getPackageName())));
                    notification.contentView.setImageViewResource(
                            getResources().getIdentifier(
                                    "mengyou_notification_icon", "id",
                                    getPackageName()),
                            getApplicationInfo().icon);
                    notificationManager.notify(layoutId, notification);
                }
                break;
        }
    }

    public DownLoadService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new DownloadBinder(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (UpdatePrefs.isNotificationEnabled(this)) {
            // Both fields are set only when notifications are enabled at creation; every later use
            // re-checks the same preference first.
            layoutId = getResources().getIdentifier("mengyou_download_notification",
                    "layout", getPackageName());
            notificationManager = (NotificationManager) getSystemService(
                    NOTIFICATION_SERVICE);
        }
        downloadDir = UpdatePrefs.getDownloadPath(this);
        // If mkdirs fails, listFiles later returns null, checkLocalFiles reports no local file,
        // and a download is attempted.
        downloadDirFile = new File(downloadDir);
        if (!downloadDirFile.exists()) {
            downloadDirFile.mkdirs();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (UpdatePrefs.isNotificationEnabled(this)) {
            notificationManager.cancel(layoutId);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart after the process is killed delivers a null intent; returning early
        // avoids reading an Update that isn't there.
        if (intent == null) {
            return START_STICKY;
        }
        update = intent.getParcelableExtra("update");
        // The name is appended directly to the path, so the path needs a trailing separator: "dl/"
        // plus "a.apk" gives "dl/a.apk", while "dl" would give "dla.apk".
        targetFile = new File(downloadDir + update.name);
        type = intent.getIntExtra("type", 0);
        setDownloadListener(DownloadListenerHolder.getListener());
        if (UpdatePrefs.isNotificationEnabled(this)) {
            notification = new Notification();
            notification.icon = android.R.drawable.sym_def_app_icon;
            notification.contentView = new RemoteViews(getPackageName(), layoutId);
            switch (type) {
                case 0:
                    break;
                case 1:
                    // In mode 1, tapping the notification launches the installer for targetFile
                    // from the start, before the download has finished.
                    notification.contentIntent = PendingIntent.getActivity(this, 0, IntentUtils.getInstallIntent(targetFile), 0);
                    break;
            }
        }
        if (!checkLocalFiles(downloadDirFile)) {
            Logger.debug("request : \n " + update.downloadUrl);
            File file;
            // A delta update is saved with a .patch suffix, and DownloadCallback receives the same
            // File so it knows where the data went.
            if (update.delta) {
                file = new File(downloadDir + update.name + ".patch");
            } else {
                file = new File(downloadDir + update.name);
            }
            DownloadManager.getInstance(this).download(update.downloadUrl, file,
                    new DownloadCallback(this, file));
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
