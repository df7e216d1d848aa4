/*
 * Runnable that reports a successful validation to the activity and passes along the current
 * rememberPassword choice.
 */
package com.evrebex.liblink.activities;

class ValidatePasswordTask implements Runnable {
    final RemoteControlActivity2 activity;

    ValidatePasswordTask(RemoteControlActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.onValidateSucceed(activity.rememberPassword);
    }
}
