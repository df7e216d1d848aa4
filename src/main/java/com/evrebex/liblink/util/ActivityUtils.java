package com.evrebex.liblink.util;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.util.Locale;

/**
 * Small helpers used by several screens.
 */
public class ActivityUtils {
    /** Most files that can be selected for one upload. */
    private static final int MAX_UPLOAD_COUNT = 9;

    public static int[] toIntArray(JSONArray array) throws JSONException {
        int[] values = new int[array.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.getInt(i);
        }
        return values;
    }

    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    /** Servers from version 3.0 on take uploads with the newer transfer protocol. */
    public static boolean isUploadPath(String serverVersion) {
        String[] parts = serverVersion.split("\\.");
        try {
            return Integer.parseInt(parts[0].replaceAll("\\D", "")) >= 3;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** External storage is mounted and has more than minFreeBytes free. */
    public static boolean isSdCardAvailable(long minFreeBytes) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return false;
        }
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes() > minFreeBytes;
    }

    public static int getMaxUploadCount() {
        return MAX_UPLOAD_COUNT;
    }

    /** The overlay (floating window) app-op mode; 0 (MODE_ALLOWED) when granted. */
    public static int checkFloatWindowPermission(Context context) {
        AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        return ops.checkOpNoThrow("android:system_alert_window", context.getApplicationInfo().uid,
                context.getPackageName());
    }

    /** Opens the system page where the user grants the overlay permission or the app's permissions. */
    public static void setOptionEnabled(Activity activity, String packageName, boolean floatWindow) {
        String action = floatWindow ? Settings.ACTION_MANAGE_OVERLAY_PERMISSION
                : Settings.ACTION_APPLICATION_DETAILS_SETTINGS;
        activity.startActivity(new Intent(action, Uri.parse("package:" + packageName)));
    }

    public static void hideSoftInput(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** Seconds as mm:ss. */
    public static String formatTime(int seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
