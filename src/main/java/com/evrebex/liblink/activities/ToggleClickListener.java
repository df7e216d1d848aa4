/*
 * Click handler that flips the selected flag of the PenState tagged on the clicked view, sets the
 * pen icon to match and passes the new state to setBlackScreen.
 */
package com.evrebex.liblink.activities;

import android.view.View;

class ToggleClickListener implements View.OnClickListener {

    final CourseWarePresentationActivity activity;

    ToggleClickListener(CourseWarePresentationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // tag key under which the PenState is kept on the view
        CourseWarePresentationActivity.PenState state = (CourseWarePresentationActivity.PenState) v.getTag(-16777216);
        // The tag must already hold a PenState; with none set this line throws a
        // NullPointerException.
        state.selected = !state.selected;

        if (state.selected) {
            activity.penView.setImageResource(state.activeRes);
        } else {
            activity.penView.setImageResource(state.normalRes);
        }

        activity.pageController.setBlackScreen(state.selected, false);
    }

}
