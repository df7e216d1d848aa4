package com.evrebex.liblink.data;

import java.util.ArrayDeque;

/**
 * Reuses PointCollectors between strokes.
 */
public class PointCollectorPool {

    private static final int MAX_SIZE = 16;
    private static final ArrayDeque<PointCollector> pool = new ArrayDeque<PointCollector>();

    public static synchronized PointCollector obtain() {
        PointCollector collector = pool.poll();
        return collector != null ? collector : new PointCollector();
    }

    public static synchronized void recycle(PointCollector collector) {
        if (collector != null && pool.size() < MAX_SIZE && !pool.contains(collector)) {
            collector.clear();
            pool.push(collector);
        }
    }
}
