package com.evrebex.liblink.util;

import android.content.Context;
import android.text.format.DateUtils;

/**
 * Message times for the message list.
 */
public class TimeUtils {

    /**
     * Today's times show the time of day only, older ones the date as well.
     */
    public static String formatTime(Context context, long time) {
        int flags = DateUtils.FORMAT_SHOW_TIME;
        if (!DateUtils.isToday(time)) {
            flags |= DateUtils.FORMAT_SHOW_DATE;
        }
        return DateUtils.formatDateTime(context, time, flags);
    }
}
