/*
 * Records one brush stroke as an array of points with clamped pressure, plus a smoothed Path of
 * quadratic segments through successive midpoints. beginStroke, continueStroke and finishStroke
 * must come in that order. The last one trims the point array and copies path into snapshot, which
 * draw later maps from baseRect onto any target rect. applyTransform rewrites the points and
 * rebuilds the path under lock, and draw takes the same lock for the final drawPath call.
 */
package com.evrebex.liblink.view.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.evrebex.liblink.data.MotionEventPool;
import com.evrebex.liblink.data.PointCollector;
import com.evrebex.liblink.data.PointCollectorPool;
import com.renvivex.commons.utils.Logger;

import java.util.UUID;

public class BrushShape extends AbstractShape {
    protected final int initialCapacity = 100;
    protected ShapePoint[] points;
    protected int pointCount;

    private final transient Object lock = new Object();

    /**
     * Finished copy of path; draw rebuilds path from it each time, so a stroke shows through draw
     * only after finishStroke or applyTransform has set it.
     */
    protected transient Path snapshot = new Path();
    protected transient Path path;
    /**
     * Holds only the most recent segment, running from the previous midpoint to the new one.
     */
    protected transient Path tailPath;
    protected transient float headX;
    protected transient float headY;
    protected final int moveThreshold = 4;
    private final int minStrokeWidth = 1;
    private final float epsilonOffset = 0.1f;
    private final int boundsPadding = 10;
    private final boolean smoothed = true;
    private transient Matrix transformMatrix = new Matrix();
    private transient RectF baseRect;
    private int baseRotation;
    private int rotation;
    private transient RectF originalRect;
    private boolean suspended;

    private transient PointCollector recorder;

    /**
     * path and tailPath already exist here because super(0, 0) called the overridden initPaint,
     * and they have no field initializers that would overwrite them. Color and width stay 0 until
     * reinit.
     */
    public BrushShape() {
        super(0, 0);
        points = new ShapePoint[initialCapacity];
        recorder = PointCollectorPool.obtain();
    }

    /**
     * Prepares a reused instance: the fresh UUID from clearState makes it unequal to its previous
     * use, and a new recorder is taken from the pool.
     */
    public void reinit(int color, float strokeWidth) {
        this.color = color;
        this.strokeWidth = strokeWidth;
        clearState();
        recorder = PointCollectorPool.obtain();
    }

    private void clearState() {
        baseRotation = 0;
        rotation = 0;
        pointCount = 0;
        ready = false;
        uuid = UUID.randomUUID().toString();
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);
        path.reset();
        tailPath.reset();
        suspended = false;
    }

    @Override
    protected void initPaint() {
        super.initPaint();
        path = new Path();
        tailPath = new Path();
    }

    @Override
    public void draw(Canvas canvas, RectF rect) {
        if (snapshot == null || path == null) {
            return;
        }
        // Map the stored path from the base rect onto the target rect
        Matrix rectMatrix = new Matrix();
        // Example: baseRect (0,0,100,200) and rect (10,20,60,120) give a shift of (10,20), then a
        // scale of 0.5 about (10,20), so (100,200) maps to (60,120). baseRect must be set through
        // setBounds first.
        rectMatrix.postTranslate(rect.left - baseRect.left, rect.top - baseRect.top);
        rectMatrix.postScale(rect.width() / baseRect.width(), rect.height() / baseRect.height(), rect.left, rect.top);
        path.set(snapshot);
        path.transform(transformMatrix);
        path.transform(rectMatrix);
        synchronized (lock) {
            drawPath(canvas);
        }
    }

    @Override
    public void drawScaled(Canvas canvas, RectF rect, float scale) {
        if (paint == null) {
            return;
        }
        // Example: width 3 at scale 2 draws with 6, and the original width is restored afterwards
        // so later draws are unaffected.
        float scaledStrokeWidth = strokeWidth * scale;
        paint.setStrokeWidth(scaledStrokeWidth);

        draw(canvas, rect);

        paint.setStrokeWidth(strokeWidth);

    }

    public void drawPath(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        canvas.drawPath(path, paint);
    }

    @Override
    public void beginStroke(float x, float y, float pressure) {
        Logger.log("startStroke:px=" + x + ", py=" + y);
        path.reset();
        tailPath.reset();
        super.beginStroke(x, y, pressure);

        path.moveTo(x, y);
        headX = x;
        headY = y;

        addPoint(x, y, pressure);
        if (!suspended) {
            recorder.addPoint((int) x, (int) y);
        }
    }

    @Override
    public Rect continueStroke(float x, float y, float pressure) {
        Logger.log("continueStroke");
        Rect localAffectedRect = new Rect();
        // Covers the current point, the midpoint to the new point and the previous head, which
        // bound the quad segment about to be added. Example: current (10,10), new (20,30) and head
        // (5,5) give (5,5,15,20), padded to (-5,-5,25,30).
        localAffectedRect = unionRect((int) currentX, (int) currentY, (int) (currentX + x) / 2, (int) (currentY + y) / 2,
                (int) headX, (int) headY);
        smoothTo(x, y);
        addPoint(x, y, pressure);
        if (!suspended) {
            recorder.addPoint((int) x, (int) y);
        }
        Logger.log("continueTrack: localAffectedRect=" + localAffectedRect);
        Rect affectedRect;
        affectedRect = new Rect(localAffectedRect.left - boundsPadding, localAffectedRect.top - boundsPadding,
                localAffectedRect.right + boundsPadding, localAffectedRect.bottom + boundsPadding);

        return affectedRect;
    }

    @Override
    public Rect finishStroke(float x, float y, float pressure) {
        float offsetX = Math.abs(x - currentX);
        float offsetY = Math.abs(y - currentY);
        // Example: down at (50,50) and up at (52,51) give offsets of 2 and 1, both within 4, so a
        // 0.1 px line to (52.1,51) is drawn instead of a curve.
        if (offsetX > moveThreshold || offsetY > moveThreshold) {
            smoothTo(x, y);
            addPoint(x, y, pressure);
        } else {
            // A tiny offset keeps a single tap visible as a dot
            path.lineTo(x + epsilonOffset, y);
            tailPath.reset();
            tailPath.moveTo(currentX, currentY);
            tailPath.lineTo(x + epsilonOffset, y);
            addPoint(x + epsilonOffset, y, pressure);
        }

        // Trims the array to the exact count, so any later addPoint grows it again through
        // ensureCapacity.
        ShapePoint[] pointArray = new ShapePoint[pointCount];
        System.arraycopy(points, 0, pointArray, 0, pointCount);
        points = pointArray;

        if (!suspended) {
            recorder.addPoint((int) x, (int) y);
        }

        snapshot.reset();
        snapshot.set(path);
        return computeDirtyRect();
    }

    public Rect computeDirtyRect() {
        RectF bounds = new RectF();
        path.computeBounds(bounds, false);
        // Pads by the stroke width plus one pixel, and by 10 more once ready. Example: width 4.5
        // gives (int)5.5 = 5, so bounds.left 100 becomes 95.
        int paddingOffset = (int) (minStrokeWidth + strokeWidth);
if (ready) {
    paddingOffset += boundsPadding;
}
        int left = (int) (bounds.left - paddingOffset);
        int top = (int) (bounds.top - paddingOffset);
        int right = (int) (bounds.right + paddingOffset);
        int bottom = (int) (bounds.bottom + paddingOffset);
        return new Rect(left, top, right, bottom);
    }

    /**
     * Builds a rect with ordered edges from two corners, then stretches it to include (px, py).
     */
    private Rect unionRect(int left, int top, int right, int bottom, int px, int py) {
        Rect rect = new Rect();
        if(left <= right) {
            rect.left = left;
            rect.right = right;
        } else {
            rect.left = right;
            rect.right = left;
        }
        if (px <= rect.left) {
            rect.left = px;
        }
        if (px >= rect.right) {
            rect.right = px;
        }

        if(top <= bottom) {
            rect.top = top;
            rect.bottom = bottom;
        } else {
            rect.top = bottom;
            rect.bottom = top;
        }
        if (py <= rect.top) {
            rect.top = py;
        }
        if (py >= rect.bottom) {
            rect.bottom = py;
        }
        return rect;
    }

    // Quadratic smoothing through the midpoint of the last two points
    private void smoothTo(float x, float y) {
        // The new head is the midpoint between the previous input point and this one, and the
        // previous input point is the control point. Example: current (0,0) and new (10,20) curve
        // to (5,10).
        float cX = (currentX + x)/2;
        float cY = (currentY + y)/2;
        if (tailPath == null) {
            tailPath = new Path();
        }
        tailPath.reset();
        tailPath.moveTo(headX, headY);
        headX = cX;
        headY = cY;
        path.quadTo(currentX, currentY, headX, headY);
        tailPath.quadTo(currentX, currentY, headX, headY);
        currentX = x;
        currentY = y;
    }

    protected void addPoint(float x, float y, float pressure) {
        ensureCapacity();

        ShapePoint p = new ShapePoint();
        p.posX = x;
        p.posY = y;
        // Pressure above 1 is clamped to 1; lower values, negatives included, pass through
        // unchanged.
        p.pressure = pressure > 1 ? 1 : pressure;
        points[pointCount++] = p;
    }

    protected void ensureCapacity() {
        if (pointCount >= points.length) {
        Logger.log("Enlarge Point Array!!!");
            ShapePoint[] temp = new ShapePoint[points.length + initialCapacity];
            System.arraycopy(points, 0, temp, 0, pointCount);
            points = temp;
        }
    }

    /**
     * Replays the stored points through smoothTo to regenerate path; it overwrites currentX,
     * currentY, headX and headY as a side effect.
     */
    private void rebuildPath() {
        path.reset();
        if (points.length > 0) {
            ShapePoint first = points[0];
            currentX = first.posX;
            currentY = first.posY;
            path.moveTo(currentX, currentY);

            for (int i = 1; i < pointCount; i++) {
                final ShapePoint point = points[i];
                smoothTo(point.posX, point.posY);
            }

            if (pointCount > 0) {
                float offsetX = Math.abs(points[pointCount - 1].posX - currentX);
                float offsetY = Math.abs(points[pointCount - 1].posY - currentY);
                if (offsetX < moveThreshold && offsetY < moveThreshold) {
                    path.lineTo(points[pointCount - 1].posX + epsilonOffset, points[pointCount - 1].posY);
                }
            }
        }
    }

    @Override
    public void applyTransform(Matrix matrix) {
        Logger.log(uuid + " is transforming: " + matrix);
        synchronized (lock) {
            // Scales the width by the matrix; a NaN result leaves the whole shape untouched.
            float newStrokeWidth = matrix.mapRadius(strokeWidth);
            if (!Float.isNaN(newStrokeWidth)) {
                strokeWidth = newStrokeWidth;
                Logger.log("after transform, storke width=" + strokeWidth);
                paint.setStrokeWidth(strokeWidth);

                transformPoints(matrix);
                rebuildPath();
                snapshot.set(path);
            }
        }
    }

    private void transformPoints(Matrix matrix) {
        for (int i = 0; i < pointCount; i++) {
            final ShapePoint old = points[i];
            // New ShapePoint objects replace the old ones instead of being edited in place, so a
            // copy from copyShape, which shares the point objects, keeps its coordinates.
            float[] pos = new float[]{old.posX, old.posY};
            matrix.mapPoints(pos);
            final ShapePoint point = new ShapePoint();
            point.pressure = old.pressure;
            point.posX = pos[0];
            point.posY = pos[1];
            points[i] = point;
        }
    }

    @Override
    public void setBounds(RectF bounds) {
        originalRect = new RectF(bounds);
        baseRect = new RectF(originalRect);
        recorder.setRegion(bounds);
    }

    @Override
    public void setBaseRotation(int baseRotation) {
        this.baseRotation = baseRotation;
    }

    @Override
    public void setRotation(int rotation) {
        // Stored relative to baseRotation and wrapped to 0..359 for inputs in that range. Example:
        // base 90 and rotation 0 give 270.
        this.rotation = (rotation - baseRotation + 360) % 360;
        transformMatrix = new Matrix();
        transformMatrix.postRotate(this.rotation);
        // baseRect becomes the bounds of originalRect rotated about the origin, and draw uses it
        // as its source rect.
        transformMatrix.mapRect(baseRect, originalRect);
        path.transform(transformMatrix);
    }

    @Override
    public void release() {
        PointCollectorPool.recycle(recorder);
        MotionEventPool.recycle(this);
    }

    @Override
    public Object clone() {
        return copyShape();
    }

    /**
     * Copies the points array, paths, matrix and rects, and gives the copy its own UUID and pooled
     * recorder; the ShapePoint objects stay shared. If super.clone throws, the trace is printed
     * and null is returned.
     */
    public Shape copyShape() {
        BrushShape shape = null;
        try {
            shape = (BrushShape) super.clone();
            shape.uuid = UUID.randomUUID().toString();
            shape.points = new ShapePoint[pointCount];
            System.arraycopy(points, 0, shape.points, 0, pointCount);
            shape.path = new Path(path);
            shape.tailPath = new Path(tailPath);
            shape.snapshot = new Path(snapshot);
            shape.transformMatrix = new Matrix(transformMatrix);
            if (baseRect != null) {
                shape.baseRect = new RectF(baseRect);
            }
            shape.recorder = PointCollectorPool.obtain();
            if (originalRect != null) {
                shape.originalRect = new RectF(originalRect);
                shape.recorder.setRegion(shape.originalRect);
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return shape;
    }
}
