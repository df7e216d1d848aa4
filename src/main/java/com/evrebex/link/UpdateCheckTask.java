package com.evrebex.link;

import java.util.TimerTask;

/**
 * Timer tick of GetNotificationService: checks the advertise version.
 */
class UpdateCheckTask extends TimerTask {
    final GetNotificationService service;

    UpdateCheckTask(GetNotificationService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.checkForUpdate();
    }
}
