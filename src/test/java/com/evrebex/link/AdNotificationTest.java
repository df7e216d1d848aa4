package com.evrebex.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.evrebex.liblink.link.FakePc;
import com.evrebex.liblink.util.CacheStore;
import com.evrebex.link.activities.NetNotificationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/**
 * The app's start runs GetNotificationService: it fetches the ad from the HTTP stand-in
 * (ad.vendor.example), a newer ad id posts notification 256, and its tap opens the ad's page.
 */
@RunWith(RobolectricTestRunner.class)
public class AdNotificationTest {

    @Test
    public void startFetchesNewerAdAndItsNotificationOpensThePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GetNotificationService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(GetNotificationService.class, started).create().startCommand(0, 1);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        FakePc.runUntil(() -> shadowOf(nm).getNotification(256) != null);
        Notification notification = shadowOf(nm).getNotification(256);
        assertNotNull(notification);
        assertEquals("Remote control tips", shadowOf(notification).getContentText().toString());
        assertEquals(3, CacheStore.getInt("prev", 0));

        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NetNotificationActivity.class.getName(),
                app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        NetNotificationActivity page = Robolectric.buildActivity(NetNotificationActivity.class, open).setup().get();
        WebView web = (WebView) page.findViewById(com.evrebex.liblink.R.id.link_load_notification_webview);
        assertEquals("https://docs.example/news/tips", shadowOf(web).getLastLoadedUrl());
        // Opening the page clears the notification.
        assertEquals(null, shadowOf(nm).getNotification(256));
    }
}
