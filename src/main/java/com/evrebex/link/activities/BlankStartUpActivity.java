/*
 * Acts as a pass-through launch screen: it records the screen metrics, starts
 * RemoteControlHDStartupActivity, and finishes itself so it is not left on the back stack.
 */
package com.evrebex.link.activities;

import android.content.Intent;
import android.os.Bundle;

import com.evrebex.liblink.DisplayHelper;
import com.evrebex.liblink.activities.PermissionBaseActivity;

/**
 * 启动页
 */
public class BlankStartUpActivity extends PermissionBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayHelper.initScreenMetrics(this);
        Intent intent = new Intent(this, RemoteControlHDStartupActivity.class);
        startActivity(intent);

        finish();
    }

}
