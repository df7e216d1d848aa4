/*
 * Appends timestamped lines to a daily log file in the Logs folder under PathConfig.ROOT_DIR,
 * creating the folder when it is missing. Each file is named with the date pattern yyyyMMdd. Each
 * line is the time, four spaces, the message and a newline, written as UTF-8.
 */
package com.evrebex.liblink.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger {
    private static String LOG_DATE_PATTERN = "yyyy/MM/dd HH:mm:ss";
    private static String FILE_DATE_PATTERN = "yyyyMMdd";

    private static String SEPARATOR = "    ";

    private static SimpleDateFormat logTimeFormat = new SimpleDateFormat(LOG_DATE_PATTERN);
    private static SimpleDateFormat fileDateFormat = new SimpleDateFormat(FILE_DATE_PATTERN);

    /**
     * The method is static synchronized, so the shared SimpleDateFormat instances, which are not
     * thread-safe, are used by one caller at a time.
     */
    public static synchronized boolean writeLog(String message) {
        boolean result = true;
        FileOutputStream outputStream = null;
        try {
            String fileName = fileDateFormat.format(new Date());
            String dirPath = PathConfig.ROOT_DIR + File.separator + "Logs";
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            String filePath = dirPath + File.separator + fileName;
            File file = new File(filePath);
            // Append mode lets every call on the same day add to one file.
            outputStream = new FileOutputStream(file, true);

            String content = logTimeFormat.format(new Date()) + SEPARATOR + message + "\n";
            outputStream.write(content.getBytes("UTF-8"));
            outputStream.flush();
        } catch (Exception e) {
            // Any failure, from creating the folder to writing, gives false instead of throwing;
            // the stream is still closed in finally.
            result = false;
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

}
