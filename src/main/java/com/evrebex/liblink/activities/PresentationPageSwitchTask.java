/*
 * Unless the presentation activity is stopped, moves the tools view to 0,0, opens a
 * CoursewareDetailFragment with the given page, title and mode, puts it in the course ware
 * container and calls wakeWaiters on the player manager.
 */
package com.evrebex.liblink.activities;

import android.app.FragmentTransaction;
import android.content.res.Configuration;

import com.evrebex.liblink.R;
import com.evrebex.liblink.courseware.detail.CoursewareDetailFragment;

class PresentationPageSwitchTask implements Runnable {
    final CourseWarePresentationActivity activity;
    final int page;
    final String title;
    final int mode;

    PresentationPageSwitchTask(CourseWarePresentationActivity activity, int page, String title, int mode) {
        this.activity = activity;
        this.page = page;
        this.title = title;
        this.mode = mode;
    }

    @Override
    public void run() {
        if (!activity.stopped) {
            activity.toolsView.setPosition(0, 0);
            activity.pageController = new CoursewareDetailFragment();
            activity.pageController.openDocument(page, title, mode);
            FragmentTransaction ft = activity.fragmentManager.beginTransaction();
            ft.replace(R.id.link_course_ware_fragment, activity.pageController);
            ft.commit();
            activity.playerManager.wakeWaiters();
            // Looping is on in landscape and off otherwise; it is set after commit, which only
            // schedules the transaction.
            activity.pageController.setLoop(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        }
    }
}
