/*
 * Applies one load report to the presentation activity, and does nothing once the activity is
 * stopped.
 */
package com.evrebex.liblink.activities;

class PresentationLoadTask implements Runnable {
    final CourseWarePresentationActivity activity;
    final boolean ready;
    final int page;
    final int step;
    final String path;

    PresentationLoadTask(CourseWarePresentationActivity activity, boolean ready, int page, int step, String path) {
        this.activity = activity;
        this.ready = ready;
        this.page = page;
        this.step = step;
        this.path = path;
    }

    @Override
    public void run() {
        if (!activity.stopped) {
            if (ready) {
                // autoStop is set before exitPresentation is called, so that call already sees it.
                activity.autoStop = true;
                activity.exitPresentation();
            } else {
                if (activity.fallbackMode) {
                    activity.dismissLoadingDialog();
                    activity.logPlayResult(true);
                }
                // A page of 0 or less leaves the current page and the page-changing flag as they
                // are.
                if (page > 0) {
                    activity.updatePage(page);
                    activity.setPageChanging(false);
                }
                // Only step 0 with a non-null path is an error, shown with the path as its text
                // and logged false; step 0 with a null path still marks the activity as playing.
                if (step == 0 && path != null) {
                    activity.dismissLoadingDialog();
                    activity.logPlayResult(false);
                    activity.showErrorDialog(path);
                } else {
                    activity.isPlaying = true;
                }
            }
        }
    }
}
