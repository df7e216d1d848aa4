/*
 * Runnable that cancels the feedback fragment's progress dialog, but only if that dialog exists
 * and is still showing; a null or already hidden dialog is left alone.
 */
package com.evrebex.liblink.ui;

class DismissDialogTask implements Runnable {

    final FeedbackFragment fragment;

    DismissDialogTask(FeedbackFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
            fragment.progressDialog.cancel();
        }
    }

}
