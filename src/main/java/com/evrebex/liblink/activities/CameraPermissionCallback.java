/*
 * Handles the result of a permission request made for the presentation activity: full grant starts
 * the activity class the application resolves for the name CameraActivity, otherwise a toast names
 * the refused permissions.
 */
package com.evrebex.liblink.activities;

import android.content.Intent;

import com.evrebex.liblink.R;
import com.evrebex.liblink.RemoteControlBaseApplication;
import com.renvivex.commons.utils.ToastUtil;

import java.util.List;

class CameraPermissionCallback implements PermissionBaseActivity.PermissionCallback {
    final CourseWarePresentationActivity activity;

    CameraPermissionCallback(CourseWarePresentationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean isAllGranted, List<String> permissionNotGranted) {
        if (isAllGranted) {
            Intent intent = new Intent(activity, RemoteControlBaseApplication.getApp().getActivityClass("CameraActivity"));
            activity.startActivity(intent);
        } else {
            // Names come from joinPermissionNames, so a permission without a known label adds
            // nothing to the text.
            ToastUtil.showText(activity, activity.getString(R.string.permission_not_granted, activity.joinPermissionNames(permissionNotGranted)));
        }
    }
}
