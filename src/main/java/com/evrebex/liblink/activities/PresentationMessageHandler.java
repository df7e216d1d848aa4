/*
 * Turns message codes into presentation activity actions: 0 and 291 take the error path, 1 logs a
 * false play result and then moves on like 4, and other codes are ignored.
 */
package com.evrebex.liblink.activities;

import android.os.Handler;
import android.os.Message;

import com.evrebex.liblink.manager.CourseWarePolicyManager;
import com.evrebex.liblink.manager.FileTransferManager2;

class PresentationMessageHandler extends Handler {
    final CourseWarePresentationActivity activity;

    PresentationMessageHandler(CourseWarePresentationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
            case 291:
                // Events are ignored from here on; arg1 is a string resource id, and 0 only closes
                // the loading dialog with nothing shown or logged.
                activity.ignoreEvents = true;
                activity.dismissLoadingDialog();
                if (msg.arg1 != 0) {
                    String errMessage = activity.getResources().getString(msg.arg1);
                    activity.showErrorDialog(errMessage);
                    if (activity.pageController != null) {
                        activity.pageController.resume();
                        FileTransferManager2.getInstance().resumeRetrieveTasks();
                    }
                    activity.logPlayResult(false);
                }
                break;
            case 1:
                activity.logPlayResult(false);
                // falls through
            case 4:
                // Both 1 and 4 advance the policy manager; the page controller and file retrieval
                // resume only if a controller exists.
                CourseWarePolicyManager.getInstance().next();
                if (activity.pageController != null) {
                    activity.pageController.resume();
                    FileTransferManager2.getInstance().resumeRetrieveTasks();
                }
                break;
            default:
                break;
        }
    }
}
