package com.evrebex.liblink.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Names for pictures the app saves.
 */
public class FileNameUtils {

    /** A JPEG name from the current time, e.g. IMG_20240101_120000_123.jpg. */
    public static String createFileName() {
        return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg";
    }
}
