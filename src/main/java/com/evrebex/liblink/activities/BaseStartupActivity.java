package com.evrebex.liblink.activities;

import android.os.Bundle;

import com.evrebex.liblink.util.CacheStore;

/**
 * Startup screen base: reads the version code stored by the last run, sets the layout and starts
 * the startup checks.
 */
public abstract class BaseStartupActivity extends PermissionBaseActivity {
    /** Version code stored by the previous run; 0 on the first run. */
    public int lastVersionCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lastVersionCode = CacheStore.getInt("version_code", 0);
        initContentView();
        startInit();
    }

    protected abstract void initContentView();

    public abstract void startInit();
}
