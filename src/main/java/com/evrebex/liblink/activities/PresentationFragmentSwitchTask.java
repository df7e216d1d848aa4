/*
 * Unless the presentation activity is stopped, prepares the pen tool, opens a TurnPageFragment at
 * the given page, puts it in the course ware container and calls wakeWaiters on the player
 * manager.
 */
package com.evrebex.liblink.activities;

import android.app.FragmentTransaction;

import com.evrebex.liblink.R;
import com.evrebex.liblink.courseware.detail.TurnPageFragment;

class PresentationFragmentSwitchTask implements Runnable {
    final CourseWarePresentationActivity activity;
    final int page;

    PresentationFragmentSwitchTask(CourseWarePresentationActivity activity, int page) {
        this.activity = activity;
        this.page = page;
    }

    @Override
    public void run() {
        // When stopped, nothing runs, including wakeWaiters.
        if (!activity.stopped) {
            activity.initPenTool();
            activity.pageController = new TurnPageFragment();
            activity.pageController.openDocument(page, null, 0);
            FragmentTransaction ft = activity.fragmentManager.beginTransaction();
            ft.replace(R.id.link_course_ware_fragment, activity.pageController);
            ft.commit();
            activity.playerManager.wakeWaiters();
        }
    }
}
