/*
 * Background thread that resumes FileTransferManager's current task, which the camera activity
 * paused in onCreate, once camera resources are released.
 */
package com.evrebex.liblink.activities;

import com.evrebex.liblink.manager.FileTransferManager;

class ReleaseManagerThread extends Thread {
    final BaseCameraActivity activity;

    ReleaseManagerThread(BaseCameraActivity activity){
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        FileTransferManager.getInstance().resumeCurrentTask();
    }
}
