package com.tencent.bugly.beta;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.bugly.beta.download.DownloadListener;
import com.tencent.bugly.beta.download.DownloadTask;
import com.tencent.bugly.beta.upgrade.UpgradeListener;
import com.tencent.bugly.beta.upgrade.UpgradeStateListener;

import java.io.File;

// Stand-in for Bugly Beta upgrades: there is no upgrade server, so a check reports no new
// version unless a caller has offered one with setUpgrade; startDownload copies the offered
// package into storageDir.
public class Beta {
    public static File storageDir;
    public static boolean autoCheckUpgrade = true;
    public static UpgradeListener upgradeListener;
    public static UpgradeStateListener upgradeStateListener;

    private static UpgradeInfo upgradeInfo;
    private static DownloadTask strategyTask;
    private static DownloadListener downloadListener;

    /** Offers an upgrade whose package is the given file, as the server would. */
    public static synchronized void setUpgrade(UpgradeInfo info, File apk) {
        upgradeInfo = info;
        strategyTask = info == null ? null
                : new DownloadTask(apk, new File(storageDir, info.versionCode + ".apk"));
    }

    public static void init(Context context, boolean debug) {
        if (autoCheckUpgrade) {
            checkUpgrade(false, false);
        }
    }

    public static void checkUpgrade() {
        checkUpgrade(true, false);
    }

    /** The answer comes later on the main thread, as a server's would, with what is offered then. */
    public static void checkUpgrade(boolean isManual, boolean isSilence) {
        new Handler(Looper.getMainLooper()).post(new CheckReply(isManual, isSilence));
    }

    private static class CheckReply implements Runnable {
        private final boolean isManual;
        private final boolean isSilence;

        CheckReply(boolean isManual, boolean isSilence) {
            this.isManual = isManual;
            this.isSilence = isSilence;
        }

        @Override
        public void run() {
            UpgradeInfo info = upgradeInfo;
            if (upgradeListener != null) {
                upgradeListener.onUpgrade(0, info, isManual, isSilence);
            }
            if (upgradeStateListener != null) {
                if (info == null) {
                    upgradeStateListener.onUpgradeNoVersion(isManual);
                } else {
                    upgradeStateListener.onUpgradeSuccess(isManual);
                }
            }
        }
    }

    public static DownloadTask getStrategyTask() {
        return strategyTask;
    }

    public static void startDownload() {
        if (strategyTask != null) {
            strategyTask.download(downloadListener);
        }
    }

    public static void registerDownloadListener(DownloadListener listener) {
        downloadListener = listener;
    }

    public static void unregisterDownloadListener() {
        downloadListener = null;
    }
}
