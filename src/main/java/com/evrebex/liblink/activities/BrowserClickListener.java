/*
 * Sends a click on whichever view it is attached to into BrowserActivity's goBack, using the
 * activity it was built with.
 */
package com.evrebex.liblink.activities;

import android.view.View;

class BrowserClickListener implements View.OnClickListener {

    final BrowserActivity activity;

    BrowserClickListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.goBack();
    }
}
