/*
 * Posted by StartupCheckThread to the UI thread, because the agreement dialog has to be built and
 * shown there.
 */
package com.evrebex.link.activities;

class ShowAgreementRunnable implements Runnable {
    final StartupCheckThread task;

    ShowAgreementRunnable(StartupCheckThread startupCheckThread) {
        this.task = startupCheckThread;
    }

    @Override
    public void run() {
        this.task.activity.showAgreementDialog();
    }
}
