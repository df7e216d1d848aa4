/*
 * Pool of reusable event objects that carry two int arguments, a value and a Point; obtain takes
 * one from a shared static deque and recycle returns it, with its fields left unchanged.
 */
package com.evrebex.liblink.event;

import android.graphics.Point;

import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

public class PooledEvent {
    public int arg1;
    public int arg2;
    public int value;
    public Point point;
    private static BlockingDeque<PooledEvent> pool = new LinkedBlockingDeque<>();

    public static PooledEvent obtain() {
        if (pool.size() == 0) {
            pool.push(new PooledEvent());
        }
        PooledEvent event;
        try {
            event = pool.take();
        } catch (InterruptedException e) {
            // If the wait is interrupted, a fresh instance is returned that never came from the
            // pool.
            event = new PooledEvent();
        }
        return event;
    }

    private PooledEvent() {
    }

    public void recycle() {
        pool.push(this);
    }
}
