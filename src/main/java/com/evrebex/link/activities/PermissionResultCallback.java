/*
 * Reacts to a permission request made from RemoteControlActivity. When every permission is granted
 * it opens the app-registered capture activity for a result; otherwise it shows a toast that lists
 * the denied permissions.
 */
package com.evrebex.link.activities;

import android.content.Intent;

import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.activities.PermissionBaseActivity;
import com.evrebex.link.R;
import com.renvivex.commons.utils.ToastUtil;

import java.util.List;

class PermissionResultCallback implements PermissionBaseActivity.PermissionCallback {
    final RemoteControlActivity activity;

    PermissionResultCallback(RemoteControlActivity remoteControlActivity) {
        this.activity = remoteControlActivity;
    }

    @Override
    public void onResult(boolean isAllGranted, List<String> deniedPermissions) {
        if (isAllGranted) {
            // The class comes from the application's name-to-class lookup, and setPackage keeps
            // the intent inside this app.
            Intent intent = new Intent(this.activity, RemoteControlBaseApplication.getApp().getActivityClass("CaptureActivity"));
            intent.setPackage(this.activity.getPackageName());
            this.activity.startActivityForResult(intent, 290);
            return;
        }
        ToastUtil.showText(this.activity, this.activity.getString(R.string.permission_not_granted, new Object[]{this.activity.joinPermissionNames(deniedPermissions)}));
    }
}
