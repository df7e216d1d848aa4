/*
 * Orders File objects by last-modified time, oldest first, so CacheCleaner can delete from the
 * front of a sorted list.
 */
package com.evrebex.liblink.manager;

import java.io.File;
import java.util.Comparator;

final class ModifiedTimeComparator implements Comparator {
    @Override
    public int compare(Object object1, Object object2) {
        return compareModified((File) object1, (File) object2);
    }

    public int compareModified(File file1, File file2) {
        return file1.lastModified() < file2.lastModified() ? -1 : 1;
    }
}
