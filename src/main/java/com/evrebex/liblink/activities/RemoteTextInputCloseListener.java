/*
 * Closes RemoteTextInputActivity when the view it is attached to is clicked, whichever view that
 * is.
 */
package com.evrebex.liblink.activities;

import android.view.View;

class RemoteTextInputCloseListener implements View.OnClickListener {

    final RemoteTextInputActivity activity;

    RemoteTextInputCloseListener(RemoteTextInputActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
