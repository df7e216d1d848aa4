package com.evrebex.liblink.data;

import android.graphics.RectF;

/**
 * Records the integer points of one stroke and the region it was drawn in.
 */
public class PointCollector {

    private int[] points = new int[64];
    private int count;
    private final RectF region = new RectF();

    public void addPoint(int x, int y) {
        if (count + 2 > points.length) {
            int[] grown = new int[points.length * 2];
            System.arraycopy(points, 0, grown, 0, count);
            points = grown;
        }
        points[count++] = x;
        points[count++] = y;
    }

    public void setRegion(RectF bounds) {
        region.set(bounds);
    }

    void clear() {
        count = 0;
        region.setEmpty();
    }
}
