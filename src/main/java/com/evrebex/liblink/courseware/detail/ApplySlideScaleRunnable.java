/*
 * Posted to the UI thread; when run, it reads the fragment's slideScale at that moment and applies
 * it through applySlideScale.
 */
package com.evrebex.liblink.courseware.detail;

class ApplySlideScaleRunnable implements Runnable {
    final CoursewareDetailFragment detail;

    ApplySlideScaleRunnable(CoursewareDetailFragment detail) {
        this.detail = detail;
    }

    @Override
    public void run() {
        detail.applySlideScale(detail.slideScale);
    }
}
