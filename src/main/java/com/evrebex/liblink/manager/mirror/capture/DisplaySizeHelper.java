/*
 * Returns the default display size in pixels as a new Point on each call. The WindowManager comes
 * from the first context passed in and is cached in a static field for all later calls.
 */
package com.evrebex.liblink.manager.mirror.capture;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

public class DisplaySizeHelper {

    private static WindowManager windowManager;

    private static WindowManager getWindowManager(Context context) {
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }

    public static Point getDisplaySize(Context context) {
        Point display = new Point();
        getWindowManager(context).getDefaultDisplay().getSize(display);
        return display;
    }

}
