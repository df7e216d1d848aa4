package com.renvivex.libscreencamera.log;

import java.util.List;

/**
 * A recorder logger that forwards log messages to registered sinks.
 */
public class LogDispatcher {
    private static List<LogSink> sinks;

    /**
     * Dispatch a log message
     *
     * @param name log tag
     * @param msg  log content
     */
    public static void dispatch(String name, String msg) {
        // With no sinks registered, messages are dropped.
        if (sinks != null && sinks.size() != 0) {
            for (LogSink sink : sinks) {
                sink.onLog(name, msg);
            }
        }
    }

    /**
     * {@link LogDispatcher} 's log processor.
     */
    public interface LogSink {
        /**
         * log callback.
         *
         * @param name log tag
         * @param msg  log content
         */
        void onLog(String name, String msg);
    }
}
