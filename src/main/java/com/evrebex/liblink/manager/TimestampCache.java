/*
 * Records when each key was last marked and forgets marks 24 hours old or older. A single lazily
 * created instance keeps the times in a map guarded by a private lock; the first markRecent starts
 * a Timer whose PurgeTask runs purgeExpired after 24 hours and hourly after that. getMarkTime
 * returns a stored time only while the application's low-server-version flag is set.
 */
package com.evrebex.liblink.manager;

import com.evrebex.liblink.RemoteControlBaseApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class TimestampCache {
    private HashMap<String, Long> timestamps;
    private Timer purgeTimer;
    private final long expireMillis;
    private Object lock;
    /**
     * A TimerTask can be scheduled only once, so only the first markRecent hands it to the single
     * timer.
     */
    TimerTask purgeTask;
    private final long purgeIntervalMillis;

    public static TimestampCache getInstance() {
        return InstanceHolder.instance;
    }

    private TimestampCache() {
        this.expireMillis = 86400000L;
        this.purgeIntervalMillis = 3600000L;
        this.lock = new Object();
        this.purgeTask = new PurgeTask(this);
        this.timestamps = new HashMap<String, Long>();
    }

    public void markRecent(String key) {
        long currentTime = System.currentTimeMillis();
        synchronized (this.lock) {
            this.timestamps.put(key, currentTime);
        }
        // Only the first mark creates and schedules the timer.
        if (this.purgeTimer == null) {
            this.purgeTimer = new Timer();
            this.purgeTimer.schedule(this.purgeTask, this.expireMillis, this.purgeIntervalMillis);
            this.purgeExpired();
        }
    }

    public void unmark(String key) {
        synchronized (this.lock) {
            if (this.timestamps.containsKey(key)) {
                this.timestamps.remove(key);
            }
        }
    }

    public boolean isMarked(String key) {
        return this.timestamps.containsKey(key);
    }

    /**
     * Returns 0 both for unknown keys and while sIsLowServerVersion is false.
     */
    public Long getMarkTime(String key) {
        Long timestamp = this.timestamps.get(key);
        if (timestamp != null && RemoteControlBaseApplication.sIsLowServerVersion) {
            return timestamp;
        }
        return Long.valueOf(0L);
    }

    public void purgeExpired() {
        // The scan holds the lock too, so a mark or unmark from another thread cannot change the
        // map under the iterator.
        synchronized (this.lock) {
            Iterator<Map.Entry<String, Long>> iterator = this.timestamps.entrySet().iterator();
            long currentTime = System.currentTimeMillis();
            ArrayList<String> expiredKeys = new ArrayList<String>();
            while (iterator.hasNext()) {
                Map.Entry<String, Long> entry = iterator.next();
                String key = entry.getKey();
                long timestamp = entry.getValue().longValue();
                // A mark 23 hours old is kept; one exactly 24 hours old (difference 86400000) is
                // purged.
                if (currentTime - timestamp < this.expireMillis) {
                    continue;
                }
                expiredKeys.add(key);
            }
            // Removing after the scan avoids a ConcurrentModificationException from changing the
            // map while iterating its entry set.
            for (String key : expiredKeys) {
                this.timestamps.remove(key);
            }
        }
    }

    /**
     * The JVM builds the instance once, when getInstance first touches this holder.
     */
    private static class InstanceHolder {
        private static final TimestampCache instance;

        static {
            instance = new TimestampCache();
        }

        private InstanceHolder() {
        }
    }
}
