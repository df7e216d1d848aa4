/*
 * Frees storage by deleting the older half of the entries directly inside the video and camera
 * folders from PathConfig. clearOldFiles pools both listings into one list, deleteHalf sorts that
 * list oldest first by last-modified time, and deleteRecursive removes each chosen entry, emptying
 * a folder before deleting it.
 */
package com.evrebex.liblink.manager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import com.evrebex.liblink.util.PathConfig;

public class CacheCleaner {

	public static void clearOldFiles() {
		File videoDir = new File(PathConfig.VIDEO_DIR);
		File photoDir = new File(PathConfig.CAMERA_DIR);
		File[] videoFiles = videoDir.listFiles();
		File[] photoFiles = photoDir.listFiles();
		ArrayList<File> fileList = new ArrayList<File>();
		// listFiles returns null when the folder is missing or unreadable, so both lists
		// are checked for that.
		if(videoFiles != null && videoFiles.length > 0) {
			Collections.addAll(fileList, videoFiles);
		}
		if(photoFiles != null && photoFiles.length > 0) {
			Collections.addAll(fileList, photoFiles);
		}
		deleteHalf(fileList);
	}
	
	// 按修改时间排序后删除较旧的一半
	private static void deleteHalf(ArrayList<File> file) {
        Collections.sort(file, new ModifiedTimeComparator());
        int len = file.size();
        // len/2 rounds down, so 5 entries delete the first 2 and a single entry deletes nothing.
        for(int i = 0; i < len/2; i++) {
        	deleteRecursive(file.get(i));
        }
	}
	
	private static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isFile()) {
            fileOrDirectory.delete();
        }
        else if (fileOrDirectory.isDirectory()) {
            File[] fileArray = fileOrDirectory.listFiles();
            if(fileArray != null) {
            	int len = fileArray.length;
                if(fileArray == null || len == 0) {
                    fileOrDirectory.delete();
                    return;
                }
            	// Children go first because File.delete only removes a folder once it is empty.
            	for (int i = 0; i < len; i++) {
            		deleteRecursive(fileArray[i]);
            	}
            	fileOrDirectory.delete();
            }
        }
    }
}
