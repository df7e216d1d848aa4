/*
 * Preview close button that finishes the preview activity, leaving its selection as it is.
 */
package com.evrebex.liblink.activities;

import android.view.View;

class PreviewCloseListener implements View.OnClickListener {
    final PreviewActivity activity;

    PreviewCloseListener(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
