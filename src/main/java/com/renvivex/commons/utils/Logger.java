/*
 * log forwards its format and arguments to logDebug under the tag "Log". Both logDebug and
 * logError have empty bodies, so calls produce no output; NullLogSink is held as defaultSink.
 */
package com.renvivex.commons.utils;

import android.util.SparseBooleanArray;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Logger {

    static final List<LogSink> sinks = new CopyOnWriteArrayList();

    static final SparseBooleanArray enabledTags = new SparseBooleanArray();

    private static final LogSink defaultSink = new NullLogSink();

    public static void log(String format, Object... args) {
        logDebug("Log", format, args);
    }

    public static void logDebug(String tag, String format, Object... args) {
    }

    public static void logError(String tag, String format, Object... args) {
    }

    public interface LogSink {
    }
}
