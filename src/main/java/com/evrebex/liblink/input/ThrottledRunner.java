/*
 * Rate-limits actions through one shared instance per name. In drop mode a call runs its action at
 * once and marks the runner busy for the interval. Calls during that time only replace pending,
 * and DelayThread runs the newest one when the interval ends. In wait mode a call made while busy
 * starts a WaitRunThread that blocks on this object until DelayThread's notifyAll. Actions run on
 * the caller's thread when the runner is idle, otherwise on one of those threads.
 */
package com.evrebex.liblink.input;

import java.util.HashMap;
import java.util.Map;

public class ThrottledRunner {

    private static final Map<String, ThrottledRunner> instances = new HashMap<String, ThrottledRunner>();

    public static ThrottledRunner getInstance(String name) {
        ThrottledRunner inst;
        // The same name returns the same instance; creation happens under the class lock.
        if (instances.containsKey(name)) {
            inst = instances.get(name);
        } else {
            synchronized (ThrottledRunner.class) {
                if (instances.containsKey(name)) {
                    inst = instances.get(name);
                } else {
                    inst = new ThrottledRunner();
                    instances.put(name, inst);
                }
            }
        }
        return inst;
    }

    private ThrottledRunner() {
    }

    /**
     * Set only by drop-mode calls and cleared by DelayThread.
     */
    boolean busy;

    Runnable pending;

    // While busy, either keep only the latest action or let it wait for the current interval to end.
    public void runThrottled(Runnable action, long intervalMs, boolean dropIfBusy) {
        if (this.busy) {
            if (dropIfBusy) {
                this.pending = action;
            } else {
                new WaitRunThread(this, action).start();
            }
            return;
        }
        action.run();
        // Cleared after running, so DelayThread does not replay an action that has been
        // superseded.
        this.pending = null;
        // A wait-mode call does not mark the runner busy, but its DelayThread still wakes waiters
        // when it ends.
        if (dropIfBusy) {
            busy = true;
        }
        new DelayThread(this, intervalMs, dropIfBusy).start();
    }
}
