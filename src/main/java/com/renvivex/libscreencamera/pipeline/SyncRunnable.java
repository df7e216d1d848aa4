/*
 * Wrapper used by TextureRenderer.runAndWait. It runs the task, then clears the flag and notifies
 * under the shared lock, which keeps the waiter's check-then-wait from missing the signal. If the
 * task throws, no signal is sent and the waiter returns after its timeout.
 */
package com.renvivex.libscreencamera.pipeline;

import java.util.concurrent.atomic.AtomicBoolean;

class SyncRunnable implements Runnable {
    final TextureRenderer renderer;
    final Runnable task;
    final Object lock;
    final AtomicBoolean done;

    SyncRunnable(TextureRenderer renderer,
                        Runnable task,
                        Object lock,
                        AtomicBoolean done) {
        this.renderer = renderer;
        this.task = task;
        this.lock = lock;
        this.done = done;
    }

    @Override
    public void run() {
        task.run();
        synchronized (lock) {
            done.set(false);
            lock.notifyAll();
        }
    }
}
