/*
 * Holds one log record and, when run on LogUtil's executor, appends it to that day's file using
 * the level as a string.
 */
package com.renvivex.log.loglib;

final class LogWriteTask implements Runnable{
    final char level;
    final String tag;
    final String message;

    LogWriteTask(char level, String tag, String message) {
        this.level = level;
        this.tag = tag;
        this.message = message;
    }

    @Override
    public void run() {
        LogUtil.writeToFile(String.valueOf(level), tag, message);
    }
}
