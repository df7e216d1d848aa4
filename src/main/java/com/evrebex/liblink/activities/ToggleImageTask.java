package com.evrebex.liblink.activities;

/** Test if pen selected, set image resource */
class ToggleImageTask implements Runnable {
    final CourseWarePresentationActivity activity;
    final CourseWarePresentationActivity.PenState state;

    ToggleImageTask(CourseWarePresentationActivity activity, CourseWarePresentationActivity.PenState state) {
        this.activity = activity;
        this.state = state;
    }

    @Override
    public void run() {
        // The image follows the selected flag, using the active or normal resource.
        if (state.selected) {
            activity.penView.setImageResource(state.activeRes);
        } else {
            activity.penView.setImageResource(state.normalRes);
        }
        // tag key under which the PenState is kept on the view
        activity.penView.setTag(-16777216, state);
        // The true argument is the only difference from the same change made in
        // ToggleClickListener, which passes false.
        activity.pageController.setBlackScreen(state.selected, true);
    }
}
