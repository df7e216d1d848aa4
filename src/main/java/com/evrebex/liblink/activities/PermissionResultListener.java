/*
 * Receives the result of a permission request made by ImageViewerBaseActivity.
 */
package com.evrebex.liblink.activities;

import android.content.Intent;

import com.evrebex.liblink.R;
import com.evrebex.liblink.RemoteControlBaseApplication;
import com.renvivex.commons.utils.ToastUtil;

import java.util.List;

/**
 * <权限申请的回调>
 */
class PermissionResultListener implements PermissionBaseActivity.PermissionCallback {
    final ImageViewerBaseActivity activity;

    PermissionResultListener(ImageViewerBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean granted, List<String> permissions) {
        // When permission is granted, the camera screen is opened; its class is looked up by the
        // name CameraActivity through the application object. When permission is denied, a toast
        // formats permission_not_granted with the requested permissions joined by
        // joinPermissionNames.
        if (granted) {
            //已经授权了权限,进入CameraActivity
            Class cls = RemoteControlBaseApplication.getApp().getActivityClass("CameraActivity");
            Intent intent = new Intent(activity, cls);
            activity.startActivity(intent);
        } else {
            //之前没有给权限 / 权限的申请没有成功
            ToastUtil.showText(activity, activity.getString(R.string.permission_not_granted, activity.joinPermissionNames(permissions)));
        }
    }
}
