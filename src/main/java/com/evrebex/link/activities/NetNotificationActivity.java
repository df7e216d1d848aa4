/*
 * Shows the notification's target in a browser screen and removes the posted notification. It
 * returns the loaded version as the activity result and clears the unread flag once loading
 * reaches status 2.
 */
package com.evrebex.link.activities;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.evrebex.liblink.activities.BrowserActivity;
import com.evrebex.liblink.util.CacheStore;
import com.umeng.analytics.MobclickAgent;

public class NetNotificationActivity extends BrowserActivity {

    private int loadVersion;

    @Override
    protected void onIntentHandled() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // 256 is the id GetNotificationService posts with.
        manager.cancel(256);
        String net = getIntent().getStringExtra("NOTIFICATION_ENTRANCE");
        net = net == null ? "未知" : net;
        MobclickAgent.onEvent(this, "NotificationActivity", net);
        // -1 marks an intent without the version extra.
        loadVersion = getIntent().getIntExtra("WEB_LOAD_VERSION", -1);
    }

    @Override
    protected void onPageReady() {
        MobclickAgent.onEvent(this, "NotificationActivity", "识别二维码");
    }

    @Override
    protected void finishWithResult() {
        Intent retIntent = new Intent();
        retIntent.putExtra("WEB_LOAD_RESULT_KEY", webView.getLoadingStatus());
        retIntent.putExtra("WEB_LOAD_VERSION", loadVersion);
        setResult(RESULT_OK, retIntent);
        finish();
    }

    @Override
    public void onSize(int progress) {
        super.onSize(progress);
        // Clearing the flag at status 2 stops the service from re-posting the notification on
        // later starts.
        if (webView.getLoadingStatus() == 2) {
            CacheStore.putValue("exist_unread_info", Boolean.valueOf(false));
        }
    }
}
