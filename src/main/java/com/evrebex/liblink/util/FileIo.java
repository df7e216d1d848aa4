/*
 * Holds static helpers for recursive deletion, whole-file text reads and writes, MD5 hashing and
 * media scanning. deleteDir and deleteContents call each other to empty a tree depth-first before
 * each folder is deleted. md5 returns the 32-character lower-case hex form that
 * FileHelper.findFileByMd5 compares against. scanFolder passes a folder's direct children to the
 * platform media scanner.
 */
package com.evrebex.liblink.util;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.security.MessageDigest;

public class FileIo {
    //删除文件夹下面的内容以及文件夹本身
    public static void deleteDir(String dirPath) {
        try {
            // The contents must be removed first, because File.delete fails on a folder that is
            // not empty; any exception is printed and swallowed.
            FileIo.deleteContents(dirPath); //删除完里面所有内容
            String filePathContainer = dirPath.toString();
            File myDelFile = new File(filePathContainer); //删除空文件夹
            myDelFile.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //删除文件夹下的内容
    public static void deleteContents(String path) {
        File dir = new File(path);
        if (!dir.exists() || !dir.isDirectory())
            return;
        String[] fileContents = dir.list();

        if (fileContents != null) {
            for (int i = 0; i < fileContents.length; i++) {
                File file;
                // The separator is added only when path lacks a trailing one, so "a/" and "a" both
                // give "a/name".
                if (path.endsWith(File.separator)) {
                    file = new File(path + fileContents[i]);
                } else {
                    file = new File(path + File.separator + fileContents[i]);
                }
                if (file.isFile()) {
                    file.delete();
                }
                if (file.isDirectory()) {
                    // Each subfolder is emptied here and again inside deleteDir, and only then
                    // deleted itself.
                    FileIo.deleteContents(path + File.separator + fileContents[i]); //先删除文件夹里面的文件
                    FileIo.deleteDir(path + File.separator + fileContents[i]);//再删除文件夹
                }
            }
        }
    }

    public static String readText(File file) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        // The file is read into one array sized by its length cast to int, then decoded with the
        // platform default charset.
        byte[] bytes = new byte[(int) raf.length()];
        raf.readFully(bytes);
        raf.close();
        return new String(bytes);
    }

    public static void writeText(File file, String text) throws IOException {
        // The file is truncated and overwritten, not appended to, and the text is encoded with the
        // default charset.
        FileOutputStream os = new FileOutputStream(file);
        os.write(text.getBytes());
        os.close();
    }

    public static String md5(File file) {
        String value = null;
        FileInputStream in;
        if (!file.isFile() || file.isDirectory())
            return null;
        MessageDigest digester;
        try {
            digester = MessageDigest.getInstance("MD5");
            // The file is fed to the digest in 1024-byte chunks, so a large file is never held in
            // memory at once.
            byte[] bytes = new byte[1024];
            int byteCount;
            in = new FileInputStream(file);
            while ((byteCount = in.read(bytes, 0, 1024)) != -1) {
                digester.update(bytes, 0, byteCount);//将读到的内容累加到摘要中
            }
            in.close();
            // The signum of 1 keeps the 16-byte digest positive; toString(16) drops leading zeros,
            // so a digest whose first byte is 0x0a gives 31 digits, and the loop below pads it
            // back to 32.
            BigInteger bi = new BigInteger(1, digester.digest());
            value = bi.toString(16);
            while (value.length() < 32)
                value = "0" + value;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns null for a non-file or when reading or hashing throws.
        return value;
    }

    /**
     * Only direct children are scanned, not deeper levels; nothing happens when path is not an
     * existing, readable folder.
     */
    public static void scanFolder(String path, Context context, MediaScannerConnection.OnScanCompletedListener listener) {
        File file = new File(path);
        if (file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                String[] paths = new String[files.length];
                for (int i = 0; i < files.length; i++) {
                    paths[i] = files[i].getAbsolutePath();
                }
                // The collected child paths are scanned so that the contained files get indexed; an
                // empty folder is scanned itself, so the listener still hears back.
                MediaScannerConnection.scanFile(context, paths.length > 0 ? paths : new String[]{path}, null, listener);
            }
        }
    }
}
