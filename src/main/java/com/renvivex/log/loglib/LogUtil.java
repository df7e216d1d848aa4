/*
 * Writes tagged messages to per-day, per-level files under an app log directory, optionally echoes
 * them to logcat, and deletes or zips those files. init must run first: it stores the application
 * context and retention days, and creates a single-thread executor when async is set. Every file
 * write and cleanup goes through post, which drops tasks when there is no executor, so file output
 * and cleanup only happen in async mode. Cleanup runs at init and again on each system date
 * change.
 */
package com.renvivex.log.loglib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class LogUtil {
    private static Context appContext;
    private static String logDir;
    private static int keepDays = 0;
    private static ExecutorService executor;
    private static String fileName = "log.log";
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    /**
     * Shared with both filters, which read and compare the day prefix of file names with it.
     */
    static SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
    private static boolean debugEnabled = false;
    private static DateChangeReceiver dateReceiver;

    /**
     * Uses the external app files directory named log when storage is mounted, else a log folder
     * in the cache directory; any exception leaves logDir unchanged, possibly null.
     */
    private static void resolveLogDir() {
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment .getExternalStorageState ())) {
                logDir = appContext.getExternalFilesDir("log").getPath() + File.separator;
            } else {
                logDir = appContext.getCacheDir() + File.separator + "log" + File.separator;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * A later call with async true replaces the executor; the date receiver is registered only
     * once because dateReceiver is checked for null.
     */
    public static void init(@NonNull Context context, boolean isDebug, boolean async, int keepDays) {
        appContext = context.getApplicationContext();
        LogUtil.keepDays = keepDays;

        if (async) {
            executor = Executors.newSingleThreadExecutor();
        }
        // Must precede scheduleCleanup, which skips while logDir is null.
        resolveLogDir();

        debugEnabled = isDebug;
        scheduleCleanup();
        if (dateReceiver == null) {
            dateReceiver = new DateChangeReceiver();
            dateReceiver.register(context);
        }
    }

    public static void debug(String tag, String message) {
        log('d', tag, message, null);
    }

    public static void error(String tag, String message) {
        log('e', tag, message, null);
    }

    public static void errorWithThrowable(String tag, String message, Throwable throwable) {
        log('e', tag, message, throwable);
    }

    private static void scheduleCleanup() {
        if (logDir != null){
            post(new ClearLogTask());
        }
    }

    private static void post(Runnable task) {
        if(executor != null) {
            executor.execute(task);
        }
    }

    /**
     * Appends the stack trace, echoes to logcat only in debug mode, then always queues a file
     * write; characters other than e, w, d, i and v go to logcat at ASSERT priority.
     */
    private static void log(char logLevel, String tag, String message, Throwable throwable) {
        if (throwable != null) {
            message += "\n" + Log.getStackTraceString(throwable);
        }
        if(debugEnabled) {
            if('e' == logLevel) {
                Log.e(tag, message);
            } else if('w' == logLevel) {
                Log.w(tag, message);
            } else if('d' == logLevel) {
                Log.d(tag, message);
            } else if('i' == logLevel) {
                Log.i(tag, message);
            } else if('v' == logLevel) {
                Log.v(tag, message);
            } else {
                Log.println(Log.ASSERT, tag, message);
            }
        }
        post(new LogWriteTask(logLevel, tag, message));
    }

    /**
     * Appends one line of time, level, tag and message, separated by four spaces, to a file named
     * day~level~log.log such as yyyy-MM-dd~e~log.log, so each level has its own file per day and
     * parseFileDate can read the day back.
     */
    static void writeToFile(String logLevel, String tag, String message) {
        if (logDir == null) {
            resolveLogDir();
        }
        if (logDir != null) {
            Date date = new Date();
            String dayString = dayFormat.format(date);
            String timeString = timeFormat.format(date);

            String logRecord = timeString + "    " + logLevel + "    " + tag + "    " + message;
            File logfile = new File(logDir, dayString + "~" + logLevel + "~" + fileName);

            try {
                FileWriter fileWriter = new FileWriter(logfile, true);
                BufferedWriter writer = new BufferedWriter(fileWriter);
                writer.write(logRecord);
                writer.newLine();
                writer.close();
                fileWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
                // A missing directory makes the write fail; ensureDirAndWrite retries once after
                // creating it.
                ensureDirAndWrite(logLevel, tag ,message);
            }

        }
    }

    /**
     * Retries only when the directory was absent and mkdirs created it, which bounds the
     * recursion; otherwise the message is dropped.
     */
    private static void ensureDirAndWrite(String logLevel, String tag, String message) {
        File logDirFile = new File(logDir);
        if (!logDirFile.exists()) {
            if (logDirFile.mkdirs()) {
                writeToFile(logLevel, tag, message);
            }
        }
    }


    /**
     * Deletes each file whose leading day is before the cutoff; failed deletes are ignored.
     */
    static void deleteExpired() {
        Date oldestDate = cutoffDate();
        File[] files = listLogFiles(new ExpiredLogFilter(oldestDate));

        if(files != null && files.length != 0) {
            for (File file : files) {
                file.delete();
            }
        }
    }


    /**
     * Returns null when the directory is missing, and listFiles can also return null, so callers
     * check for null and empty.
     */
    private static File[] listLogFiles(FilenameFilter filter) {
        File logFile = new File(logDir);
        File[] logs = null;
        if (logFile.exists()) {
            logs = logFile.listFiles(filter);
        }
        return logs;
    }

    /**
     * Subtracts keepDays from the day of month and lets the lenient Calendar roll over: on the 3rd
     * with keepDays 7 the field becomes -4, which resolves to seven days earlier in the previous
     * month. The time of day is kept, so a file dated exactly keepDays days ago, parsed as
     * midnight, is already before the cutoff.
     */
    private static Date cutoffDate() {
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - keepDays);
        return calendar.getTime();
    }

    /**
     * Parses the text before the first ~ as a midnight day; a name that fails to parse gets the
     * current time, so it is not older than the cutoff for a non-negative keepDays and counts as
     * today's log.
     */
    static Date parseFileDate(String fileName) {
        Date fileDate;
        try {
            fileDate = dayFormat.parse(fileName.split("~")[0]);
        } catch (Exception e) {
            e.printStackTrace();
            fileDate = new Date();
        }
        return fileDate;
    }

    /**
     * Returns the absolute path of name.zip in logDir holding today's log files, or null when
     * logDir is unset, name is empty or no file matches. An existing archive of that name is
     * deleted before listing so it is not packed into itself.
     */
    public static String zipLogs(String name) throws IOException {
        if (logDir != null && !TextUtils.isEmpty(name)) {
            File zipFile = new File(logDir, name+ ".zip");
            String fileZipPath = zipFile.getAbsolutePath();
            if (zipFile.exists()) {
                zipFile.delete();
            }
            File [] logFiles = listTodayLogs();
            if (logFiles != null && logFiles.length != 0) {
                ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(fileZipPath));
                for (File logFile : logFiles) {
                    // Passing the parent path and bare name makes each entry the plain file name,
                    // so the archive is flat.
                    addToZip(logFile.getParent() + File.separator, logFile.getName(), zipOutputStream);
                }
                zipOutputStream.finish();
                zipOutputStream.close();
            } else {
                fileZipPath = null;
            }
            return fileZipPath;
        } else {
            return null;
        }
    }

    private static File [] listTodayLogs() {
        Date today = new Date();
        return listLogFiles(new TodayLogFilter(today));
    }


    /**
     * Files become one entry copied in 4 KiB chunks; directories are walked recursively with entry
     * names relative to path, and an empty one is stored as a single entry ending in the
     * separator.
     */
    private static void addToZip(String path, String srcFile, ZipOutputStream zos) throws IOException  {
        if (zos != null) {
            File sourceFile = new File(path + srcFile);
            if (sourceFile.isFile()) {
                ZipEntry zipEntry = new ZipEntry(srcFile);
                FileInputStream fis = new FileInputStream(sourceFile);
                try {
                    zos.putNextEntry(zipEntry);
                    int length;
                    byte[] buffer = new byte[1024*4];
                    while ((length = fis.read(buffer)) != -1) {
                        zos.write(buffer, 0, length);
                    }
                    zos.closeEntry();
                } finally {
                    fis.close();
                }
            } else {
                String fileList[] = sourceFile.list();
                if (fileList.length <= 0) {
                    zos.putNextEntry(new ZipEntry(srcFile + File.separator));
                    zos.closeEntry();
                }
                for (int i = 0; i < fileList.length; i++) {
                    addToZip(path, srcFile + File.separator + fileList[i], zos);
                }
            }
        }

    }

    /**
     * Each date change reruns expiry cleanup, so retention advances without restarting the app.
     */
    static class DateChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_DATE_CHANGED.equals(action)) {
                scheduleCleanup();
            }
        }

        public void register(Context context) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_DATE_CHANGED);
            context.registerReceiver(this, filter);
        }
    }
}
