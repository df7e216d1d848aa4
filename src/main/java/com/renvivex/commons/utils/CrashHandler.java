/*
 * Takes over uncaught exceptions for the whole process. On a crash it notifies the listeners,
 * writes a text report of package and Build details plus stack traces into a .crash folder on
 * external storage, then kills the process. CrashHandlerBuilder creates the handler, which
 * installs itself at once, and then supplies the Context and file prefix that the crash path
 * reads, so both must be set before any crash. hasRecentCrash reads back the timestamps that
 * writeCrashFile puts into file names to decide on a restart.
 */
package com.renvivex.commons.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Filled at crash time and kept between calls, with later values overwriting earlier ones
     * under the same key. As a HashMap it prints in no fixed order.
     */
    private HashMap<String, String> deviceInfo = new HashMap();

    private Thread.UncaughtExceptionHandler defaultHandler;

    private Context context;

    /**
     * writeCrashFile formats and hasRecentCrash parses with this same pattern, so changing it
     * changes which existing file names can be read back.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
            "yy-MM-dd-HH-mm-ss");

    private static final String CRASH_DIR = Environment
            .getExternalStorageDirectory() + File.separator + ".crash"
            + File.separator;

    /**
     * Starts every crash file name; hasRecentCrash counts only files whose names begin with it.
     */
    private String filePrefix;

    /**
     * When true, listeners are skipped and uncaughtException may schedule a relaunch of
     * packageName/className.
     */
    private boolean restartEnabled;

    private String packageName;

    private String className;

    private CrashHandler.MessageListener messageListener;

    private CrashHandler.ErrorListener errorListener;

    /**
     * hasRecentCrash checks the newest maxCrashFiles crash times against this age in milliseconds.
     */
    private int crashWindowMillis = 20000;

    private int maxCrashFiles = 3;

    /**
     * Installing here means the builder's field initializer replaces the default handler before
     * any context or prefix is set.
     */
    private CrashHandler() {
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    void setFilePrefix(String filePrefix) {
        this.filePrefix = filePrefix;
    }

    void setErrorListener(CrashHandler.ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    void setContext(Context context) {
        this.context = context;
    }

    private void notifyMessage(String message) {
        if(this.messageListener != null) {
            this.messageListener.onMessage(message);
        }

    }

    private void notifyError(Throwable throwable) {
        if(this.errorListener != null) {
            this.errorListener.onCrash(throwable);
        }

    }

    /**
     * Since handleThrowable returns true, the else branch runs: a restart alarm or a 3000 ms wait,
     * then the process kills itself.
     */
    public void uncaughtException(Thread thread, Throwable ex) {
        if(!this.handleThrowable(ex) && this.defaultHandler != null) {
            this.defaultHandler.uncaughtException(thread, ex);
        } else {
            // The alarm is set to start the named activity 3000 ms from now, while this process is
            // killed right after.
            if(this.restartEnabled && this.hasRecentCrash()) {
                LogHelper.error("CrashHandler", "schedule restart");
                Intent intent = new Intent();
                intent.setClassName(this.packageName, this.className);
                intent.setFlags(268435456);
                PendingIntent pi = PendingIntent.getActivity(this.context, 0, intent, 134217728);
                AlarmManager alarmManager = (AlarmManager)this.context.getSystemService("alarm");
                alarmManager.set(1, System.currentTimeMillis() + 3000L, pi);
            } else {
                try {
                    // An interrupt only shortens the wait; the kill below still runs.
                    Thread.sleep(3000L);
                } catch (InterruptedException error) {
                    LogHelper.error("CrashHandler", "got error:" + error);
                }
            }

            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(-1);
        }

    }

    /**
     * Returns true in every case, and a null throwable skips all reporting. deviceInfo is filled
     * before buildCrashReport formats it.
     */
    private boolean handleThrowable(Throwable ex) {
        if(ex != null) {
            String message = ex.getMessage();
            if(!this.restartEnabled) {
                this.notifyMessage(message);
                this.notifyError(ex);
            }

            this.collectDeviceInfo(this.context);
            String report = this.buildCrashReport(ex);
            this.writeCrashFile(report);
        }

        return true;
    }

    /**
     * versionName falls back to "not set". The catches sit outside the loop, so one unreadable
     * field stops the rest, while entries already stored remain.
     */
    private void collectDeviceInfo(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 1);
            if(pi != null) {
                String versionName = pi.versionName == null?"not set":pi.versionName;
                this.deviceInfo.put("versionName", versionName);
                this.deviceInfo.put("versionCode", "" + pi.versionCode);
                // Copies every static field of Build into the report by reflection. A field whose
                // value is null is recorded as "null".
                Field[] fields = Build.class.getDeclaredFields();
                Field[] fieldArray = fields;
                int fieldCount = fields.length;

                for(int index = 0; index < fieldCount; ++index) {
                    Field field = fieldArray[index];
                    field.setAccessible(true);
                    String value = String.valueOf(field.get((Object)null));
                    String key = field.getName();
                    this.deviceInfo.put(key, value);
                    this.deviceInfo.put(key, value);
                    LogHelper.debug("CrashHandler", field.getName() + " : " + field.get((Object)null));
                }
            }
        } catch (PackageManager.NameNotFoundException error) {
            LogHelper.error("CrashHandler", "got error while collecting package info:" + error);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

    }

    /**
     * The name is prefix-crash-yy-MM-dd-HH-mm-ss.txt, so two crashes within one second share a
     * name and the later overwrites the earlier. Nothing is written unless storage reports
     * "mounted".
     */
    private void writeCrashFile(String report) {
        String time = DATE_FORMAT.format(new Date());
        String fileName = this.filePrefix + "-crash-" + time + ".txt";
        if("mounted".equals(Environment.getExternalStorageState())) {
            File file = new File(CRASH_DIR);
            if(!file.exists()) {
                file.mkdirs();
            }

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(CRASH_DIR + fileName);
                fos.write(report.getBytes());
                fos.flush();
            } catch (IOException error) {
                error.printStackTrace();
            } finally {
                if(fos != null) {
                    try {
                        fos.close();
                    } catch (IOException error) {
                        error.printStackTrace();
                    }
                }

            }
        }

    }

    /**
     * Layout: the deviceInfo lines, a blank line, the message (null prints as "null"), then the
     * trace of ex followed by the trace of each cause in turn.
     */
    private String buildCrashReport(Throwable ex) {
        StringBuilder sb = new StringBuilder();
        sb.append(this.formatDeviceInfo());
        sb.append(ex.getMessage() + "\n");
        StringWriter info = new StringWriter();
        PrintWriter printWriter = new PrintWriter(info);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();

        while(cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }

        sb.append(info.toString());
        printWriter.close();
        return sb.toString();
    }

    private String formatDeviceInfo() {
        StringBuilder sb = new StringBuilder();
        Iterator iterator = this.deviceInfo.entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            sb.append((String)entry.getKey() + " = " + (String)entry.getValue() + "\n");
        }

        sb.append("\n");
        return sb.toString();
    }

    /**
     * Keeps files named with filePrefix and "-crash-", drops the last four characters of the time
     * part, and skips names that fail to parse. Times are sorted newest first. With the defaults,
     * crashes 5 s and 30 s ago give ages 5000 and 30000, and 30000 > 20000 returns true. Also
     * returns true when storage is not mounted or the folder is missing, and false when no file
     * qualifies.
     */
    private boolean hasRecentCrash() {
        if("mounted".equals(Environment.getExternalStorageState())) {
            File dir = new File(Environment.getExternalStorageDirectory(), CRASH_DIR);
            dir.mkdirs();
            if(dir.exists()) {
                File[] files = dir.listFiles();
                ArrayList crashTimes = new ArrayList();
                File[] fileArray = files;
                int fileCount = files == null ? 0 : files.length;

                for(int index = 0; index < fileCount; ++index) {
                    File f = fileArray[index];
                    String name = f.getName();
                    if(name.startsWith(this.filePrefix)) {
                        String[] nameArr = name.split("-crash-");
                        if(nameArr.length >= 2) {
                            LogHelper.error("CrashHandler", nameArr[1]);
                            String time = nameArr[1].substring(0, nameArr[1].length() - ".txt".length());

                            try {
                                crashTimes.add(Long.valueOf(DATE_FORMAT.parse(time).getTime()));
                            } catch (ParseException error) {
                                LogHelper.error("CrashHandler", "an error occured while parse crash file...:" + error);
                            }
                        }
                    }
                }

                Collections.sort(crashTimes, new ReverseTimestampComparator(this));

                long now = System.currentTimeMillis();

                for(int i = 0; i < this.maxCrashFiles && i < crashTimes.size(); ++i) {
                    if(now - ((Long)crashTimes.get(i)).longValue() > (long)this.crashWindowMillis) {
                        return true;
                    }
                }

                return false;
            }
        }

        return true;
    }

    /**
     * Called on the crashing thread with the throwable, only when restartEnabled is false.
     */
    public interface ErrorListener {
        void onCrash(Throwable throwable);
    }

    /**
     * Gets ex.getMessage(), which may be null, under the same condition.
     */
    public interface MessageListener {
        void onMessage(String message);
    }

    /**
     * The handler is created, and so installed, together with the builder; build returns that same
     * instance each time.
     */
    public static class CrashHandlerBuilder {
        private CrashHandler handler = new CrashHandler();

        public CrashHandlerBuilder(Context ctx) {
            this.handler.setContext(ctx);
        }

        public CrashHandler.CrashHandlerBuilder setFilePrefix(String prefix) {
            this.handler.setFilePrefix(prefix);
            return this;
        }

        public CrashHandler.CrashHandlerBuilder setErrorListener(CrashHandler.ErrorListener errorHandler) {
            this.handler.setErrorListener(errorHandler);
            return this;
        }

        public CrashHandler build() {
            return this.handler;
        }
    }
}
