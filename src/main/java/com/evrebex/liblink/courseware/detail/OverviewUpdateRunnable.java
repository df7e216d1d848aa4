/*
 * UI-thread task posted by onTaskChanged that passes the changed record's path to whichever
 * thumbnail list is active; nothing happens if no list is active.
 */
package com.evrebex.liblink.courseware.detail;

import com.evrebex.liblink.model.FileRecord;

class OverviewUpdateRunnable implements Runnable {
    final CoursewareDetailFragment detail;
    final FileRecord pageUpdate;

    OverviewUpdateRunnable(CoursewareDetailFragment detail, FileRecord pageUpdate) {
        this.detail = detail;
        this.pageUpdate = pageUpdate;
    }

    @Override
    public void run() {
        if (detail.activeList != null) {
            detail.activeList.updateImages(pageUpdate.path) ;
        }
    }
}
