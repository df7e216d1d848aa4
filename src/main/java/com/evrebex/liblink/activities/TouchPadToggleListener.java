/*
 * Calls TouchPadActivity.showPopupMenu when the attached view is clicked and logs no event.
 */
package com.evrebex.liblink.activities;

import android.view.View;

class TouchPadToggleListener implements View.OnClickListener {

    final TouchPadActivity activity;

    TouchPadToggleListener(TouchPadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.showPopupMenu();
    }
}
