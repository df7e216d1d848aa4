/*
 * Classifies office and text files by their bare extension, finds a downloaded file by its MD5,
 * and drops entries whose files are gone from lists of FileItem. The MD5 lookup hashes candidates
 * with FileIo.md5. Pruning also updates RecentMediaManager and the paths in SelectionManager's
 * selection.
 */
package com.evrebex.liblink.util;

import android.text.TextUtils;

import com.evrebex.liblink.event.SelectionManager;
import com.evrebex.liblink.manager.RecentMediaManager;
import com.evrebex.liblink.model.FileItem;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class FileHelper {
    //根据后缀名判断是否是PowerPoint文档
    public static boolean isPowerPoint(String extension) {
        // Extensions are compared exactly, so they must be lower case with no leading dot, unlike
        // the dotted entries in FileTypes; a null extension throws NullPointerException.
        return extension.equals("pptx") || extension.equals("ppt");
    }

    //根据后缀名判断是否是Excel文档
    public static boolean isExcel(String extension) {
        return extension.equals("xlsx") || extension.equals("xls");
    }

    //根据后缀名判断是否是Word文档
    public static boolean isWord(String extension) {
        return extension.equals("docx") || extension.equals("doc");

    }

    //根据后缀名判断是否是文本文档
    public static boolean isText(String extension) {
        return extension.equals("txt");
    }

    /**
     * Only the top level of DOWNLOAD_DIR is searched, and the first regular file that matches
     * wins. The argument is lower-cased because FileIo.md5 returns lower-case hex. Returns null
     * for an empty digest, an unreadable folder or no match.
     */
    public static String findFileByMd5(String md5) {
        if (!TextUtils.isEmpty(md5)) {
            File downloadFolder = new File(PathConfig.DOWNLOAD_DIR);
            File[] files = downloadFolder.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (!file.isDirectory() && md5.toLowerCase().equals(FileIo.md5(file))) {
                        return file.getPath();
                    }
                }
            }
        }
        return null;
    }

    //从文件集合中删除已经从文件管理器中消失的文件
    public static void removeMissingFiles(List<FileItem> list) {
        if (list != null) {
            // Missing items are gathered first and removed afterwards, because removing from list
            // while iterating over it would throw ConcurrentModificationException.
            List<FileItem> fileItems = new LinkedList<FileItem>();
            for (FileItem fileItem : list) {
                if (!new File(fileItem.getPath()).isFile()) {
                    RecentMediaManager.getInstance().remove(fileItem.getPath());
                    fileItems.add(fileItem);
                }
            }
            List<String> userSelectedFiles = SelectionManager.getInstance().getSelectedPaths();
            if (userSelectedFiles != null) {
                // Items leave both the list and the selection only inside this loop, which runs
                // only when getSelectedPaths returns a non-null list.
                for (FileItem item : fileItems) {
                    list.remove(item);
                    if (userSelectedFiles.contains(item.getPath())) {
                        userSelectedFiles.remove(item.getPath());
                    }
                }
            }
        }

    }
}
