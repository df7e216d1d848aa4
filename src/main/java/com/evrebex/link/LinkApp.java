package com.evrebex.link;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.SystemClock;

/**
 * The manifest's Application: builds the RemoteControlApplication delegate and forwards the
 * lifecycle calls to it.
 */
public class LinkApp extends Application {
    private RemoteControlApplication delegate;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        delegate = new RemoteControlApplication(this, 0, false, SystemClock.elapsedRealtime(),
                System.currentTimeMillis(), null, new Resources[1], new ClassLoader[1], new AssetManager[1]);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        delegate.onCreate();
    }
}
