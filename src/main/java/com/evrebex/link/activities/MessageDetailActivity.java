/*
 * Shows one message page opened from a notification or from the message list. When the page opens,
 * it cancels the matching notification and logs the entry point. When the user leaves, or a new
 * intent arrives, it broadcasts a read notice for the message, but only if the web view has
 * reached loading status 2.
 */
package com.evrebex.link.activities;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.evrebex.liblink.activities.BrowserActivity;
import com.evrebex.liblink.util.EventTracker;

public class MessageDetailActivity extends BrowserActivity {

    private long webLoadId;

    @Override
    protected void onIntentHandled() {
        webLoadId = intent.getLongExtra("WEB_LOAD_ID", -1);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The long id is cast to int for cancel; when the extra is missing, -1 is used.
        manager.cancel((int) webLoadId);

        String entrance = intent.getStringExtra("NOTIFICATION_ENTRANCE");
        if (entrance == null) {
            EventTracker.onEvent(this, "NotificationActivity", "未知");
        } else {
            EventTracker.onEvent(this, "NotificationActivity", entrance);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Runs before super so the read broadcast is built from the message shown now, ahead of
        // handling the new intent.
        goBack();
        super.onNewIntent(intent);
    }

    @Override
    protected void onPageReady() {
        EventTracker.onEvent(this, "NotificationActivity", "识别二维码");
    }

    @Override
    protected void finishWithResult() {
        goBack();
        super.finishWithResult();
    }

    /**
     * 页面加载状态为2时广播消息已读
     */
    private void goBack() {
        if (webLoadId != -1 && 2 == webView.getLoadingStatus()) {
            Intent intent = new Intent("com.evrebex.link.ACTION_READ_MESSAGE");
            intent.putExtra("WEB_LOAD_ID", webLoadId);
            intent.putExtra("FROM_NOTIFICATION", this.intent.getBooleanExtra(
                    "FROM_NOTIFICATION", false));
            sendBroadcast(intent);
        }
    }
}
