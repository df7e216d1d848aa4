package com.evrebex.liblink.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;

import com.evrebex.liblink.R;

/**
 * Foreground service kept running while the phone screen is mirrored, so the MediaProjection
 * is allowed and the capture survives in the background. It holds the MediaProjectionManager the
 * capture permission is asked from.
 */
public class ScreenMirroringService extends Service {
    private static final int NOTIFICATION_ID = 291;
    private static final String CHANNEL_ID = "screen_mirroring";
    private static ScreenMirroringService instance;

    private MediaProjectionManager mediaProjectionManager;
    private Notification notification;

    /**
     * Waits up to 5 s for the service asked for with startService to be created; null if it
     * is not. On the UI thread it does not wait, as the service is created on that thread.
     */
    public static ScreenMirroringService getInstance() {
        synchronized (ScreenMirroringService.class) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                return instance;
            }
            long end = System.currentTimeMillis() + 5000;
            while (instance == null && System.currentTimeMillis() < end) {
                try {
                    ScreenMirroringService.class.wait(end - System.currentTimeMillis());
                } catch (InterruptedException e) {
                    break;
                }
            }
            return instance;
        }
    }

    public MediaProjectionManager getMediaProjectionManager() {
        return mediaProjectionManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.link_screen_mirroring_channel), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        notification = builder.setSmallIcon(R.drawable.small_icon)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.link_screen_mirroring_connected))
                .build();
        // From Android 14 the media projection type is refused until the user has agreed to the
        // capture, so there the activity calls startProjectionForeground after that consent.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startProjectionForeground();
        }
        synchronized (ScreenMirroringService.class) {
            instance = this;
            ScreenMirroringService.class.notifyAll();
        }
    }

    public void startProjectionForeground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
    }

    @Override
    public void onDestroy() {
        synchronized (ScreenMirroringService.class) {
            instance = null;
        }
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
