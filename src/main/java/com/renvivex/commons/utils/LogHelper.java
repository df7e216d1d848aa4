/*
 * Sends error messages to Android's Log.e; debug drops its message.
 */
package com.renvivex.commons.utils;

import android.util.Log;

public final class LogHelper {

    public static void debug(String tag, String message) {
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
