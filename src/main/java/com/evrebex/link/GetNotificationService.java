/*
 * Runs a background service that polls a remote endpoint for a versioned message and posts it as a
 * system notification. onCreate schedules UpdateCheckTask on a Timer, checkForUpdate starts an
 * AdvertiseFetchTask, and handleResponse parses a JSON reply, caches newer versions in CacheStore,
 * notifies and broadcasts the version and URL. The unread flag and summary in CacheStore are
 * shared with onStartCommand, which re-posts the notification on each start while the flag is set.
 * onDestroy cancels the timer.
 */
package com.evrebex.link;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;

import com.evrebex.liblink.util.CacheStore;

import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class GetNotificationService extends Service {

    private String summary;

    private Timer refreshTimer;

    @Override
    public void onCreate() {
        super.onCreate();
        startTimer();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // hasUnreadInfo must run first: besides returning the flag, it loads the cached summary
        // into the field passed to showNotification.
        if (hasUnreadInfo()) {
            showNotification(summary);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopTimer();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void startTimer() {
        // Cancelling an earlier timer keeps a single schedule running if startTimer is called
        // again.
        if (refreshTimer != null) refreshTimer.cancel();
        refreshTimer = new Timer();
        // The first run has no delay, then it repeats every 3240000 ms, which is 54 minutes.
        refreshTimer.schedule(new UpdateCheckTask(this), 0L, 3240000L);
    }

    private void stopTimer() {
        if (refreshTimer != null) refreshTimer.cancel();
    }

    /**
     * 检查广告版本
     */
    final void checkForUpdate() {
        // Below API 16 a Looper is prepared on the calling thread before the task is created, and
        // Looper.loop() then blocks that thread processing its queue.
        if (Build.VERSION.SDK_INT < 16) {
            Looper.prepare();
            new AdvertiseFetchTask(this).execute(new String[]{"http://ad.vendor.example/get-update-action.php"});
            Looper.loop();
        } else {
            new AdvertiseFetchTask(this).execute(new String[]{"http://ad.vendor.example/get-update-action.php"});
        }
    }

    /**
     * 处理广告版本检查结果
     *
     * @param strInfo 服务器返回的广告结果
     */
    final void handleResponse(String strInfo) {
        try {
            // A missing key or non-JSON reply throws JSONException, so nothing is stored or
            // broadcast. The broadcast goes out for every parsed reply, even when the version is
            // not newer.
            JSONObject jsonObject = new JSONObject(strInfo);
            String url = jsonObject.getString("url");
            int version = jsonObject.getInt("id");
            String summary = jsonObject.getString("summary");
            storeAdvertise(version, url, summary);
            broadcastAdvertise(version, url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 广播广告更新的信息
     *
     * @param version 广告版本
     * @param url     广告地址
     */
    private void broadcastAdvertise(int version, String url) {
        Intent intent = new Intent("com.renvivex.link.ACTION_ADVERTISE_UPDATE");
        intent.putExtra("prev", version);
        intent.putExtra("prev_url", url);
        sendBroadcast(intent);
    }

    /**
     * 如果是新的广告更新，则缓存更新的信息并提醒用户
     *
     * @param version 广告版本
     * @param url     广告URL
     * @param summary 通知内容
     */
    private void storeAdvertise(int version, String url, String summary) {
        // Only a strictly higher id counts as new: with a cached prev of 3, an id of 4 is stored
        // and notified, but 3 again does nothing.
        if (version > CacheStore.getInt("prev", 0)) {
            SharedPreferences.Editor editor = CacheStore.getEditor();
            editor.putString("prev_url", url);
            editor.putInt("prev", version);
            editor.putString("prev_summary", summary);
            editor.putBoolean("exist_unread_info", true);
            // The values are written before showNotification, which reads the version and URL back
            // from CacheStore.
            CacheStore.apply(editor);
            showNotification(summary);
        }
    }

    /**
     * 判断是否有未读的信息
     *
     * @return {true|false}
     */
    private boolean hasUnreadInfo() {
        summary = CacheStore.getString("prev_summary", null);
        return CacheStore.getBoolean("exist_unread_info", false);
    }

    /**
     * 展示一个消息
     *
     * @param summary 通知内容
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void showNotification(String summary) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent intent = new Intent("NetNotificationActivity");
        intent.putExtra("FROM_NOTIFICATION", true);
        intent.putExtra("NOTIFICATION_ENTRANCE", "系统通知");
        intent.putExtra("WEB_LOAD_VERSION", CacheStore.getInt("prev", 0));
        intent.putExtra("WEB_LOAD_URL", CacheStore.getString("prev_url", null));
        // With request code 291 fixed, FLAG_UPDATE_CURRENT makes each call replace the extras of
        // the existing pending intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 291, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = new Notification.Builder(this)
                .setTicker(getString(R.string.notification_message))
                .setSmallIcon(R.drawable.short_icon)
                .setContentIntent(pendingIntent)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(summary);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // The fixed id 256 makes a new notification replace the shown one.
            // NetNotificationActivity cancels the same id.
            manager.notify(256, builder.build());
        } else {
            manager.notify(256, builder.getNotification());
        }
    }
}
