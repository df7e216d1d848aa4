/*
 * Timer task that runs purgeExpired on the TimestampCache it was given.
 */
package com.evrebex.liblink.manager;

import java.util.TimerTask;

class PurgeTask extends TimerTask {
    final TimestampCache cache;

    PurgeTask(TimestampCache cache) {
        this.cache = cache;
    }

    public void run() {
        cache.purgeExpired();
    }
}
