/*
 * Finishes TouchPadActivity when the attached view is clicked and, unlike the popup listeners,
 * logs no event.
 */
package com.evrebex.liblink.activities;

import android.view.View;

class TouchPadCloseListener implements View.OnClickListener {

    final TouchPadActivity activity;

    TouchPadCloseListener(TouchPadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
