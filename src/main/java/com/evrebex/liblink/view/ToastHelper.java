package com.evrebex.liblink.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evrebex.liblink.R;

/**
 * use this class to show toast
 */
public class ToastHelper {

    /**
     * One Toast and its message view are shared; lock guards replacing them.
     */
    static Toast toast = null;
    static final Object lock=new Object();
    static TextView messageView;
    private static Handler handler = new Handler(Looper.getMainLooper());

    private static Context appContext;

    /**
     * init helper
     * @param context context
     */
    public static void initToast(Context context) {
        // The application context is kept, so a short-lived context is not held by static fields.
        appContext=context.getApplicationContext();
        synchronized (lock){
            createToast();
        }
    }

    /**
     * show toast
     * @param context context
     * @param msg msg
     */
    public static void showToast(Context context, String msg) {
        showToastFor(context,msg,Toast.LENGTH_LONG);
    }

    /**
     * show toast resId
     * @param context context
     * @param stringRes stringRes
     */
    public static void showToastRes(Context context, int stringRes) {
        showToastResFor(context,stringRes,Toast.LENGTH_LONG);
    }

    public static void showCustomToastRes(Context context, int stringRes) {
        showCustomToastResFor(context, stringRes, Toast.LENGTH_LONG);
    }



    /**
     * show toast for
     * @param context context
     * @param msg msg
     * @param duration duration
     */
    public static void showToastFor(Context context, String msg, int duration) {
        // Posting to the main looper lets these methods be called from any thread.
        handler.post(new CenterToastRunnable(context, msg, duration));
    }

    /**
     * show toast res for
     * @param context context
     * @param stringRes stringRes
     * @param duration duration
     */
    public static void showToastResFor(Context context, int stringRes, int duration) {
        showToastFor(context, context.getString(stringRes), duration);
    }

    public static void showCustomToast(Context context, String msg, int duration) {
        handler.post(new BottomToastRunnable(context, msg, duration));
    }

    public static void showCustomToastResFor(Context context, int stringRes, int duration) {
        showCustomToast(context, context.getString(stringRes), duration);
    }

    /**
     * cancel toast
     */
    public static void cancelToast(){
        synchronized (lock) {
            if (null != toast) {
                toast.cancel();
                // A cancelled Toast is replaced with a new one so that later shows have something
                // to use.
                createToast();
            }
        }
    }

    private static void createToast(){
        try {
            // If creation fails, toast stays null, and cancelToast then does nothing.
            toast=new Toast(appContext.getApplicationContext());
            toast.setGravity(Gravity.CENTER,0,0);
            View view= LayoutInflater.from(appContext).inflate(R.layout.link_custom_toast,null);
            messageView=(TextView)view.findViewById(R.id.message);
            toast.setView(view);
        } catch (Exception e) {
            toast=null;
        }
    }
}
