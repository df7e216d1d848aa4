/*
 * Runs the app's upgrade flow around Bugly as a lazily created singleton. checkUpgrade starts a
 * check, and for manual checks also a checking dialog and a 5-second timeout. Results return
 * through handleUpgradeInfo or notifyNoUpdate. A newer version opens an upgrade dialog whose
 * buttons start the download or ignore that version, and DownloadNotifier then drives the
 * notification and the install. The helper listeners share the package-private fields
 * upgradeInProgress, checkingDialog and the notification objects, and manualCheck decides what the
 * user sees.
 */
package com.evrebex.link.upgrade;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.dialog.RotatableDialog;
import com.evrebex.liblink.manager.ActivityStack;
import com.evrebex.liblink.PackageInfoHelper;
import com.evrebex.liblink.util.CacheStore;
import com.evrebex.liblink.view.ToastHelper;
import com.evrebex.link.R;
import com.evrebex.link.activities.PreferenceSettingsActivity;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;
import com.tencent.bugly.beta.download.DownloadTask;

import java.util.List;

public class UpgradeManager implements RotatableDialog.OnDetachListener {

    private static UpgradeManager instance;

    NotificationManager notificationManager;
    Notification.Builder notificationBuilder;
    /**
     * True from checkUpgrade until one of these ends it: Back on the checking dialog,
     * stopChecking, the timeout, or a no-update result for a manual check. A manual result with a
     * download task opens the upgrade dialog only while this is still true.
     */
    boolean upgradeInProgress;

    /**
     * Set by each checkUpgrade call. When true, the checking dialog and timeout are used, a
     * no-update result can toast, and the upgrade dialog has no ignore button.
     */
    private boolean manualCheck;
    RotatableDialog checkingDialog;

    private UpgradeManager() {
        timeoutHandler = new UpgradeTimeoutHandler(this, Looper.getMainLooper());
    }

    /**
     * Double-checked creation: the outer test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from each building one.
     */
    public static UpgradeManager getInstance() {
        if (instance == null) {
            synchronized (UpgradeManager.class) {
                if (instance == null)
                    instance = new UpgradeManager();
            }
        }
        return instance;
    }

    public void checkUpgrade(boolean manual) {
        // Both fields are set before Bugly is called because the result callbacks read them.
        upgradeInProgress = true;
        this.manualCheck = manual;
        if (manual) showCheckingDialog();
        Beta.checkUpgrade(manual, true);
    }

    public void stopChecking() {
        upgradeInProgress = false;
        timeoutHandler.removeMessages(timeoutMessageId);
    }

    void showDownloadNotification() {
        // Builds the channel and builder once, and only on API 26 or newer, where
        // NotificationChannel and setChannelId exist; a non-null notificationManager marks them as
        // built.
        if (notificationManager == null && android.os.Build.VERSION.SDK_INT >= 26) {
            android.content.Context context = RemoteControlBaseApplication.getApplicationContext();
            String id = "default";
            notificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(id,
                    "download",
                    NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
            notificationBuilder = new Notification.Builder(context)
                    .setChannelId(id)
                    .setContentTitle(RemoteControlBaseApplication.getApplicationContext().getResources().getString(R.string.downloading))
                    .setSmallIcon(R.drawable.small_icon)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.seewolink_launcher))
                    .setDefaults(Notification.DEFAULT_LIGHTS)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setAutoCancel(false)
                    .setContentText(RemoteControlBaseApplication.getApplicationContext().getResources().getString(R.string.download_progress) + "0%")
                    .setOnlyAlertOnce(true)
                    .setProgress(100, 0, false);
            notificationManager.notify(1024,
                    notificationBuilder.build());
        }
    }

    public void handleUpgradeInfo(UpgradeInfo strategy) {
        // A server version code at or below the installed one counts as no update: with 57
        // installed, 57 goes to notifyNoUpdate and 58 continues.
        if (strategy.versionCode <=
                PackageInfoHelper.getVersionCode(RemoteControlBaseApplication.getApplicationContext())) {
            notifyNoUpdate();
        } else {
            DownloadTask task = Beta.getStrategyTask();
            Beta.unregisterDownloadListener();
            // Registered before any dialog is shown, so a download started from the confirm button
            // reports to DownloadNotifier.
            Beta.registerDownloadListener(new DownloadNotifier(this));
            handleStrategyTask(strategy, task);
        }
    }

    void installApk(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is required because the intent starts from the application context rather than
        // an activity. The read grant lets the installer open the FileProvider content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        RemoteControlBaseApplication.getApplicationContext().startActivity(intent);
    }

    /**
     * With a task that is already downloaded, or with a manual check, the dialog appears only for
     * a manual check still in progress, after the checking dialog and timeout are cleared; an
     * automatic check with a downloaded package shows nothing. With no task, or an automatic check
     * whose task is unfinished, the dialog appears unless the stored ignored version matches:
     * ignored 57 and offered 58 shows it.
     */
    private void handleStrategyTask(UpgradeInfo strategy, DownloadTask newInfo) {
        // status 2: the package has already been downloaded
        if (newInfo != null && (newInfo.getStatus() == 2 || manualCheck)) {
            if (manualCheck && upgradeInProgress) {
                dismissCheckingDialog();
                timeoutHandler.removeMessages(timeoutMessageId);
                showUpgradeDialog(strategy);
            }
        } else if (getIgnoredVersion() != strategy.versionCode) {
            showUpgradeDialog(strategy);
        }
    }

    private void showUpgradeDialog(final UpgradeInfo strategy) {
        // Without a foreground activity from ActivityStack, nothing is shown and the offer is
        // dropped for this check.
        Activity currentActivity = ActivityStack.getInstance().getCurrentActivity();
        if (currentActivity != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity, R.style.AppTheme_Dialog_Alert)
                    .setTitle(strategy.title)
                    .setMessage(strategy.newFeature)
                    .setPositiveButton(R.string.link_main_version_update_sure, new UpgradeConfirmClickListener(this))
                    .setNegativeButton(R.string.link_main_version_update_cancel, null);
            if (!manualCheck) {
                builder.setNeutralButton(R.string.link_main_version_update_cancel_notifiction, new IgnoreVersionClickListener(this, strategy));
            }
            builder.create().show();
        }
    }

    public void notifyNoUpdate() {
        // Automatic checks end silently; only a manual check clears the flag, cancels the timeout
        // and closes the checking dialog.
        if (manualCheck) {
            upgradeInProgress = false;
            timeoutHandler.removeMessages(timeoutMessageId);
            dismissCheckingDialog();
            Context context = RemoteControlBaseApplication.getApp().getApplication();
            try {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                String cmpNameTemp;
                // Only the top task is read, and the toast appears only when the settings screen
                // is in front. Any failure, such as an empty task list, is printed and swallowed.
                List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
                cmpNameTemp = runningTasks.get(0).topActivity.getClassName();
                if (PreferenceSettingsActivity.class.getName().equals(cmpNameTemp)) {
                    ToastHelper.showToast(context, context.getString(R.string.link_main_version_update_check_none));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    void showToast(String message) {
        android.content.Context context = RemoteControlBaseApplication.getApplicationContext();
        ToastHelper.showToast(context, message);
    }

    /**
     * Listeners are attached after show, and the timeout is queued last. If it is not removed
     * within 5000 ms, UpgradeTimeoutHandler closes the dialog and shows a timeout toast.
     */
    private void showCheckingDialog() {
        Activity currentActivity = ActivityStack.getInstance().getCurrentActivity();
        checkingDialog = new RotatableDialog(currentActivity, R.string.link_main_version_update_checking);
        checkingDialog.setCanceledOnTouchOutside(false);
        checkingDialog.show();
        checkingDialog.setDetachListener(UpgradeManager.this);
        checkingDialog.setOnKeyListener(new CheckDialogKeyListener(this));
        checkingDialog.setOnDismissListener(new CheckDialogDismissListener(this));
        timeoutHandler.sendEmptyMessageDelayed(timeoutMessageId, timeoutMillis);
    }

    final void dismissCheckingDialog() {
        // The null check covers calls made before any manual check or after the dismiss listener
        // has cleared the field.
        if (checkingDialog != null && checkingDialog.isShowing()) {
            checkingDialog.dismiss();
        }
    }

    private Handler timeoutHandler;
    /**
     * Must equal the 0x123 literal that UpgradeTimeoutHandler checks, or the timeout never acts.
     */
    private final int timeoutMessageId = 0x123;
    private final int timeoutMillis = 5000;

    @Override
    public void onDetach() {
        timeoutHandler.removeMessages(timeoutMessageId);
    }

    void saveIgnoredVersion(int versionCode) {
        // Only one ignored version is stored; saving another replaces it.
        CacheStore.putValue("ingore_version", versionCode);
    }

    private int getIgnoredVersion() {
        // Returns -1 when nothing is stored, which no positive version code equals.
        return CacheStore.getInt("ingore_version", -1);
    }
}
