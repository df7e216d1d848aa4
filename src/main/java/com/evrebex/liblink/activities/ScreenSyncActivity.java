/*
 * Shows the screen-sync layout with a title-bar back button whose listener is given this activity;
 * there is no other state.
 */
package com.evrebex.liblink.activities;

import android.os.Bundle;

import com.evrebex.liblink.R;
import com.evrebex.liblink.view.TitleBar;

/**
 * 远程控制 屏同步的Activity
 */
public class ScreenSyncActivity extends BaseLinkActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.link_remote_sync_layout);
        TitleBar titleBar = (TitleBar) findViewById(R.id.link_remote_sync_titleBar);
        titleBar.addBackButton(new ScreenSyncCloseListener(this));
    }
}
