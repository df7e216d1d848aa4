/*
 * Finishes UploadedFilesActivity when the attached view is clicked, leaving the file list and file
 * manager untouched.
 */
package com.evrebex.liblink.activities;

import android.view.View;

class UploadedFilesCloseListener implements View.OnClickListener {

    final UploadedFilesActivity activity;

    UploadedFilesCloseListener(UploadedFilesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
