/*
 * Shows short or custom-length toasts from any thread. Each call starts a new thread whose task
 * posts to a main-looper Handler, where one shared Toast is updated or created under toastLock.
 * Once created, that toast is reused, so later calls change its text but keep the context of the
 * first call.
 */
package com.renvivex.commons.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {

    static Handler mainHandler = new Handler(Looper.getMainLooper());

    static Toast currentToast = null;

    static Object toastLock = new Object();

    public static void showText(Context context, String text) {
        showTextFor(context, text, Toast.LENGTH_SHORT);
    }

    public static void showResource(Context context, int resId) {
        showResourceFor(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showTextFor(Context context, String text, int duration) {
        TextToastTask task = new TextToastTask(text, duration, context);
        (new Thread(task)).start();
    }

    public static void showResourceFor(Context context, int resId, int duration) {
        ResToastTask task = new ResToastTask(resId, duration, context);
        (new Thread(task)).start();
    }
}
