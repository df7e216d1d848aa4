package com.evrebex.liblink.data;

import com.evrebex.liblink.view.shape.BrushShape;

import java.util.ArrayDeque;

/**
 * Reuses BrushShapes between strokes.
 */
public class MotionEventPool {

    private static final int MAX_SIZE = 16;
    private static final ArrayDeque<BrushShape> pool = new ArrayDeque<BrushShape>();

    public static BrushShape obtain(int color, float strokeWidth) {
        BrushShape shape;
        synchronized (MotionEventPool.class) {
            shape = pool.poll();
        }
        if (shape == null) {
            shape = new BrushShape();
        }
        shape.reinit(color, strokeWidth);
        return shape;
    }

    public static synchronized void recycle(BrushShape shape) {
        if (shape != null && pool.size() < MAX_SIZE && !pool.contains(shape)) {
            pool.push(shape);
        }
    }
}
