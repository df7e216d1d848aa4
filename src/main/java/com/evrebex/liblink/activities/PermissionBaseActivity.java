/*
 * Base activity giving subclasses orientation-based window flags and runtime permission checks
 * with one result callback. onCreate runs the onPreCreate hook, sets window flags, pushes the
 * activity onto ActivityStack and notifies the push agent; onResume marks it current and onDestroy
 * removes it. checkAndRequest stores the callback and asks the system only for permissions not yet
 * granted, and onRequestPermissionsResult later answers through that stored callback.
 */
package com.evrebex.liblink.activities;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import com.evrebex.liblink.R;
import com.evrebex.liblink.manager.ActivityStack;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请权限基类
 */
public abstract class PermissionBaseActivity extends FragmentActivity {
    /**
     * Holds the callback of the latest checkAndRequest on API 23 and above; a second request
     * before the first is answered replaces it, so only the last caller is told the result.
     */
    private PermissionCallback permissionCallback;
    protected final int defaultOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hook runs before the window flags are chosen, so an orientation a subclass requests
        // there changes the check below.
        onPreCreate();
        // A requested landscape orientation always gets the fullscreen flag; otherwise the current
        // configuration decides through setFullScreen.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            setFullScreen(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
        }

        // Pushed here and removed in onDestroy, so ActivityStack follows the activity lifecycle.
        ActivityStack.getInstance().push(this);
        PushAgent.getInstance(this).onAppStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityStack.getInstance().setCurrentActivity(this);
    }

    protected void onPreCreate() {
        // 各子类复写
    }

    /**
     * 设置全屏
     */
    private void setFullScreen(boolean isFullScreen) {
        // True, passed in portrait, clears FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS; false sets
        // both, so the window covers the status bar and may draw past its bounds.
        if (isFullScreen) {
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attr);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        } else {
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            attr.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attr);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs only when the activity handles configuration changes itself, and reapplies the
        // portrait rule used by onCreate.
        boolean isFullScreen = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        setFullScreen(isFullScreen);
    }

    /**
     * 检查权限，如果获取失败，需要申请相应权限
     *
     * @param callback    权限结果回调
     * @param permissions 需要申请的权限
     */
    public void checkAndRequest(PermissionCallback callback, String... permissions) {
        // The callback is stored only on API 23 and above; older versions answer at once and never
        // set the field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionCallback = callback;

            List<String> permissionNeedAsk = new ArrayList<>();
            // Only permissions not yet granted are collected, so the system dialog lists just
            // those.
            for (String permission : permissions) {
                int result = checkSelfPermission(permission);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    permissionNeedAsk.add(permission);
                }
            }
            if (!permissionNeedAsk.isEmpty()) {
                String[] s = permissionNeedAsk.toArray(new String[permissionNeedAsk.size()]);
                // Request code 1 links this request to the case 1 branch of
                // onRequestPermissionsResult; the answer arrives later, not during this call.
                requestPermissions(s, 1);
            } else {
                // 当所有权限都已获取，直接回调
                if (permissionCallback != null) {
                    permissionCallback.onResult(true, new ArrayList<String>());
                }
            }
        } else if (callback != null) {
            // 低于 M 的系统在安装时已授予权限
            callback.onResult(true, new ArrayList<String>());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // Starts true only if results came back, and any single denial makes it false:
                // CAMERA granted with ACCESS_FINE_LOCATION denied gives false and a list holding
                // only ACCESS_FINE_LOCATION.
                boolean isGranted = grantResults.length > 0;
                // 保存没有获取的权限
                List<String> permissionNotGranted = new ArrayList<>();
                // If the request is interrupted, both arrays are empty, so the callback reports
                // not granted with an empty list.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        permissionNotGranted.add(permissions[i]);
                        isGranted = false;
                    }
                }
                if (permissionCallback != null) {
                    permissionCallback.onResult(isGranted, permissionNotGranted);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Joins labels with a comma and space: for CAMERA and READ_EXTERNAL_STORAGE it returns the
     * camera label, ", ", then the storage label; an empty list gives an empty string.
     */
    public String joinPermissionNames(List<String> names) {
        StringBuilder sb = new StringBuilder();
        for (String name : names) {
            // The separator depends on text already built, so an unlabelled permission at the
            // front adds neither text nor separator.
            if (sb.length() != 0) {
                sb.append(", ");
            }
            sb.append(permissionLabel(name));
        }
        return sb.toString();
    }

    /**
     * Both storage permissions share one label; any permission not listed maps to an empty string.
     */
    private String permissionLabel(String permission) {
        String text = "";
        switch (permission) {
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                text = getString(R.string.permission_storage);
                break;
            case Manifest.permission.ACCESS_FINE_LOCATION:
                text = getString(R.string.permission_location);
                break;
            case Manifest.permission.CAMERA:
                text = getString(R.string.permission_camera);
                break;
        }
        return text;
    }

    @Override
    protected void onDestroy() {
        ActivityStack.getInstance().remove(this);
        super.onDestroy();
    }

    /**
     * The list is empty when every requested permission was granted.
     */
    public interface PermissionCallback {
        void onResult(boolean isAllGranted, List<String> permissionNotGranted);
    }

}
