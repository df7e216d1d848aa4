/*
 * Keeps a crop selection over an image shown in a CropImageView and changes it from touch
 * gestures. The view's rectangular-mode flag picks one of two independent states: an axis-aligned
 * cropRect, or four free corner Points that may form any quadrilateral. setBounds or
 * setBoundsWithMatrix must run before any touch call, because they create the rectangle, the
 * corners and the handles. onTouchDown hit-tests the touch and picks one DragHandle. Each
 * onTouchMove hands the event to that handle, which applies the finger delta under image-bounds
 * and minimum-size limits and then asks the view to redraw.
 */
package com.evrebex.liblink.view.camera.crop;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.evrebex.liblink.view.camera.CropImageView;

public class CropRectHelper {

    /**
     * Hit radius in event pixels. A touch is on a corner when it is within 30 on both axes, and on
     * an edge when it is within 30 across that edge. The move area is the rectangle shrunk by 30
     * on every side.
     */
    private final int touchTolerance = 30;
    /**
     * Smallest width and height every resizing handle allows. In free-corner mode it is kept
     * against the opposite corner as well as the adjacent one.
     */
    private final int minSize = 100;
    /**
     * Extra pixels added on every side of the rectangle-mode repaint region in onDrag.
     */
    private final int invalidateMargin = 20;

    private DragHandle bottomHandle;
    private DragHandle topHandle;
    private DragHandle rightHandle;
    private DragHandle leftHandle;
    private DragHandle bottomLeftHandle;
    private DragHandle bottomRightHandle;
    private DragHandle topRightHandle;
    private DragHandle topLeftHandle;
    private DragHandle moveHandle;
    /**
     * Handle picked by the last onTouchDown. It is null when the touch hit nothing, and then
     * onTouchMove does nothing.
     */
    private DragHandle activeHandle;

    /**
     * Rectangle-mode selection, which each handle clamps to imageBounds and to minSize per
     * dimension.
     */
    private Rect cropRect;
    /**
     * Area the rectangle covered before the current move, so onDrag can repaint both the old and
     * the new position.
     */
    private Rect dirtyRect;
    private Rect imageBounds;

    /**
     * These four are the same Point objects that cornerPoints holds. A handle that mutates one
     * also changes the array a caller got from getCornerPoints.
     */
    private Point topLeftPoint;
    private Point topRightPoint;
    private Point bottomLeftPoint;
    private Point bottomRightPoint;
    /**
     * Set once the handles exist, so later setBounds calls reuse them.
     */
    boolean handlersReady;
    /**
     * Holds the corners in the order top-left, top-right, bottom-right, bottom-left.
     */
    private Point[] cornerPoints = new Point[4];

    private CropImageView cropView;

    public CropRectHelper(CropImageView cropView) {
        this.cropView = cropView;
    }

    /**
     * Insets the selection by one sixth of the bounds' width and height on each side: bounds
     * (0,0,600,1200) give cropRect (100,200,500,1000). The corner points are reset to the same
     * rectangle. postInvalidate queues the redraw, which Android allows from any thread.
     */
    public void setBounds(final Rect bounds, boolean freeSize) {
        imageBounds = bounds;
        cropRect = new Rect(
                bounds.left + bounds.width() / 6,
                bounds.top + bounds.height() / 6,
                bounds.right - bounds.width() / 6,
                bounds.bottom - bounds.height() / 6);
        dirtyRect = new Rect(cropRect);

        resetCornersToRect(freeSize);
        initHandlers();

        cropView.postInvalidate();
    }

    /**
     * Builds the same state as setBounds, with the same one-sixth inset and corner reset.
     */
    public void setBoundsWithMatrix(Matrix m, final Rect bounds, boolean freeSize) {
        imageBounds = bounds;
        cropRect = new Rect(
                bounds.left + bounds.width() / 6,
                bounds.top + bounds.height() / 6,
                bounds.right - bounds.width() / 6,
                bounds.bottom - bounds.height() / 6);
        dirtyRect = new Rect(cropRect);

        resetCornersToRect(freeSize);
        initHandlers();

        cropView.postInvalidate();
    }

    /**
     * A null array or one with fewer than four points leaves the corners unchanged. The caller's
     * Point objects become the live corners, so later drags mutate them in place.
     */
    public void setCornerPoints(Point[] points) {
        if (null == points || points.length < 4) {
            return;
        }

        // Integer centroid of the first four points. For (10,10), (90,12), (88,95) and (8,90) it
        // is (196/4, 207/4) = (49, 51).
        int centerX = (points[0].x + points[1].x + points[2].x + points[3].x) / 4;
        int centerY = (points[0].y + points[1].y + points[2].y + points[3].y) / 4;

        // Each point is sorted by the quadrant it falls in around the centroid. In the example,
        // (10,10) becomes top-left and (88,95) becomes bottom-right. A point whose x or y equals
        // the centroid's matches no branch, and the earlier corner stays in its slot.
        for (Point point : points) {
            if (point.x < centerX && point.y < centerY) {
                topLeftPoint = point;
                cornerPoints[0] = topLeftPoint;
            } else if (point.x > centerX && point.y < centerY) {
                topRightPoint = point;
                cornerPoints[1] = topRightPoint;
            } else if (point.x > centerX && point.y > centerY) {
                bottomRightPoint = point;
                cornerPoints[2] = bottomRightPoint;
            } else if (point.x < centerX && point.y > centerY) {
                bottomLeftPoint = point;
                cornerPoints[3] = bottomLeftPoint;
            }
        }
    }

    /**
     * Returns the live rectangle, so later drags show up in the returned object.
     */
    public Rect getCropRect() {
        return cropRect;
    }

    public Rect getBounds() {
        return imageBounds;
    }

    /**
     * Returns the live array, in top-left, top-right, bottom-right, bottom-left order.
     */
    public Point[] getCornerPoints() {
        return cornerPoints;
    }

    /**
     * The move area is tested before the handles. In free-corner mode isInsideCropRect is false,
     * so only a corner can be picked. saveTouch records the down position, so the first move's
     * delta is measured from it.
     */
    public void onTouchDown(MotionEvent e) {
        if (isInsideCropRect(e)) {
            activeHandle = moveHandle;
        } else {
            activeHandle = findHandle(e);
        }

        if (activeHandle != null) {
            activeHandle.saveTouch(e);
        }
    }

    public void onTouchMove(MotionEvent e) {
        if (activeHandle != null) {
            activeHandle.onDrag(e);
        }
    }

    /**
     * Uses strict inequalities inside a rectangle shrunk by touchTolerance. This leaves a 30-pixel
     * band along each edge for the edge and corner handles.
     */
    private boolean isInsideCropRect(MotionEvent e) {
        return isCropEnabled() &&
                e.getX() > cropRect.left + touchTolerance &&
                e.getX() < cropRect.right - touchTolerance &&
                e.getY() > cropRect.top + touchTolerance &&
                e.getY() < cropRect.bottom - touchTolerance;
    }

    /**
     * The handles are inner classes that read the helper's fields directly, so one set keeps
     * working after the bounds change.
     */
    private void initHandlers() {
        if (!handlersReady) {
            moveHandle = new MoveHandle();
            topLeftHandle = new TopLeftHandle();
            topRightHandle = new TopRightHandle();
            bottomRightHandle = new BottomRightHandle();
            bottomLeftHandle = new BottomLeftHandle();
            leftHandle = new LeftEdgeHandle();
            rightHandle = new RightEdgeHandle();
            topHandle = new TopEdgeHandle();
            bottomHandle = new BottomEdgeHandle();
            handlersReady = true;
        }
    }

    // Cross product telling on which side of the line pA -> pB the point (x, y) lies.
    private int sideOfLine(Point pA, Point pB, int x, int y) {
        // With pA (100,1000) and pB (500,200), the point (100,200) gives -320000 and (500,1000)
        // gives 320000. For each corner handle, zero or below means the dragged corner is still on
        // its usual side of the diagonal between its two neighbours.
        return (y - pA.y) * (pB.x - pA.x) - (x - pA.x) * (pB.y - pA.y);
    }

    private DragHandle findHandle(MotionEvent e) {
        int x = (int) e.getX();
        int y = (int) e.getY();

        if (isCropEnabled()) {
            // Corners are tested before edges, so a corner zone wins. For cropRect
            // (100,200,500,1000): (110,215) picks top-left; (120,600) picks the left edge because
            // it is within 30 of x=100 and between top and bottom; (300,600) is caught earlier as
            // a move.
            if (isNearPoint(x, y, cropRect.left, cropRect.top)) {
                return topLeftHandle;
            } else if (isNearPoint(x, y, cropRect.right, cropRect.top)) {
                return topRightHandle;
            } else if (isNearPoint(x, y, cropRect.right, cropRect.bottom)) {
                return bottomRightHandle;
            } else if (isNearPoint(x, y, cropRect.left, cropRect.bottom)) {
                return bottomLeftHandle;
            } else if (Math.abs(cropRect.left - x) <= touchTolerance &&
                    y > cropRect.top && y < cropRect.bottom) {
                return leftHandle;
            } else if (Math.abs(cropRect.right - x) <= touchTolerance &&
                    y > cropRect.top && y < cropRect.bottom) {
                return rightHandle;
            } else if (Math.abs(cropRect.top - y) <= touchTolerance &&
                    x > cropRect.left && x < cropRect.right) {
                return topHandle;
            } else if (Math.abs(cropRect.bottom - y) <= touchTolerance &&
                    x > cropRect.left && x < cropRect.right) {
                return bottomHandle;
            }
        } else {
            // Free-corner mode has no edge handles. When corners lie within 30 of each other, the
            // first match in the order top-left, top-right, bottom-right, bottom-left wins.
            if (isNearPoint(x, y, topLeftPoint.x, topLeftPoint.y)) {
                return topLeftHandle;
            } else if (isNearPoint(x, y, topRightPoint.x, topRightPoint.y)) {
                return topRightHandle;
            } else if (isNearPoint(x, y, bottomRightPoint.x, bottomRightPoint.y)) {
                return bottomRightHandle;
            } else if (isNearPoint(x, y, bottomLeftPoint.x, bottomLeftPoint.y)) {
                return bottomLeftHandle;
            }
        }

        // Nothing within tolerance, so later moves are ignored until the next touch down.
        return null;
    }

    /**
     * Square hit zone, 61 pixels across, centred on the point.
     */
    private boolean isNearPoint(int x, int y, int pointX, int pointY) {
        return Math.abs(pointX - x) <= touchTolerance && Math.abs(pointY - y) <= touchTolerance;
    }

    /**
     * Creates new Points, so any array passed to setCornerPoints is no longer linked to the
     * corners. cornerPoints is refilled in the same fixed order.
     */
    private void resetCornersToRect(boolean freeSize) {
        topLeftPoint = new Point(cropRect.left, cropRect.top);
        topRightPoint = new Point(cropRect.right, cropRect.top);
        bottomLeftPoint = new Point(cropRect.left, cropRect.bottom);
        bottomRightPoint = new Point(cropRect.right, cropRect.bottom);

        cornerPoints[0] = topLeftPoint;
        cornerPoints[1] = topRightPoint;
        cornerPoints[2] = bottomRightPoint;
        cornerPoints[3] = bottomLeftPoint;
    }

    /**
     * lastX and lastY hold the previous event. Each drag applies only the movement since that
     * event.
     */
    private abstract class DragHandle {
        protected float lastX;
        protected float lastY;

        void saveTouch(MotionEvent e) {
            lastX = e.getX();
            lastY = e.getY();
        }

        /**
         * The mode is read on every move, so the two states change independently. A rectangle drag
         * never updates the corner points, and a corner drag never updates the rectangle.
         */
        void onDrag(MotionEvent e) {
            if (isCropEnabled()) {
                applyToRect(e);

                // The raw event position is stored even when the handle clamped the delta. Finger
                // movement past a limit is dropped, and reversing direction moves the selection at
                // once.
                lastX = e.getX();
                lastY = e.getY();

                // Moving from (100,200,500,1000) to (110,200,510,1000) unions to
                // (100,200,510,1000). After the margin, (80,180,530,1020) is invalidated.
                dirtyRect.union(cropRect);

                cropView.invalidate(new Rect(
                        dirtyRect.left - invalidateMargin,
                        dirtyRect.top - invalidateMargin,
                        dirtyRect.right + invalidateMargin,
                        dirtyRect.bottom + invalidateMargin));

                // Restarts from the new position, so the next union covers only that step.
                dirtyRect = new Rect(cropRect);
            } else {
                applyToCorners(e);

                lastX = e.getX();
                lastY = e.getY();

                // No dirty area is tracked for the corners, so the whole view is redrawn.
                cropView.invalidate();
            }
        }

        protected abstract void applyToRect(MotionEvent e);
        protected abstract void applyToCorners(MotionEvent e);
    }

    /**
     * Translates the whole selection without resizing it.
     */
    private class MoveHandle extends DragHandle {
        @Override
        protected void applyToRect(MotionEvent e) {
            float dx = e.getX() - lastX;
            float dy = e.getY() - lastY;

            // dx is cut so the rectangle just touches the bounds. With bounds.left 0, left 10 and
            // dx -25, dx becomes -10 and left reaches 0.
            if (cropRect.left + dx < imageBounds.left) {
                dx = imageBounds.left - cropRect.left;
            } else if (cropRect.right + dx > imageBounds.right) {
                dx = imageBounds.right - cropRect.right;
            }

            if (cropRect.top + dy < imageBounds.top) {
                dy = imageBounds.top - cropRect.top;
            } else if (cropRect.bottom + dy > imageBounds.bottom) {
                dy = imageBounds.bottom - cropRect.bottom;
            }

            // Rect fields are int, so each sum is narrowed: 100 + 0.7 stores 100, and 100 - 0.3
            // stores 99.
            cropRect.left += dx;
            cropRect.top += dy;
            cropRect.right += dx;
            cropRect.bottom += dy;
        }

        @Override
        protected void applyToCorners(MotionEvent e) {
            float dx = e.getX() - lastX;
            float dy = e.getY() - lastY;

            // These checks are separate ifs, so each corner's limit can shrink dx further. With
            // bounds.right 600, top-right x 590, bottom-right x 580 and dx +20, the top-right
            // check cuts dx to 10 and the bottom-right check then passes.
            if (topLeftPoint.x + dx < imageBounds.left) {
                dx = imageBounds.left - topLeftPoint.x;
            }
            if (bottomLeftPoint.x + dx < imageBounds.left) {
                dx = imageBounds.left - bottomLeftPoint.x;
            }
            if (topRightPoint.x + dx > imageBounds.right) {
                dx = imageBounds.right - topRightPoint.x;
            }
            if (bottomRightPoint.x + dx > imageBounds.right) {
                dx = imageBounds.right - bottomRightPoint.x;
            }

            if (topLeftPoint.y + dy < imageBounds.top) {
                dy = imageBounds.top - topLeftPoint.y;
            }
            if (topRightPoint.y + dy < imageBounds.top) {
                dy = imageBounds.top - topRightPoint.y;
            }
            if (bottomLeftPoint.y + dy > imageBounds.bottom) {
                dy = imageBounds.bottom - bottomLeftPoint.y;
            }
            if (bottomRightPoint.y + dy > imageBounds.bottom) {
                dy = imageBounds.bottom - bottomRightPoint.y;
            }

            // The cast truncates the delta toward zero, so movements under one pixel are dropped
            // here.
            topLeftPoint.offset((int) dx, (int) dy);
            topRightPoint.offset((int) dx, (int) dy);
            bottomLeftPoint.offset((int) dx, (int) dy);
            bottomRightPoint.offset((int) dx, (int) dy);
        }
    }

    /**
     * Resizes with the right and bottom sides held fixed.
     */
    private class TopLeftHandle extends DragHandle {
        @Override
        protected void applyToRect(MotionEvent e) {
            float dx = e.getX() - lastX;
            float dy = e.getY() - lastY;

            // left is kept between imageBounds.left and right - minSize. With right 500 and left
            // 380, dx +50 gives 430, which is past 400, so left becomes 400.
            if (cropRect.left + dx > cropRect.right - minSize) {
                cropRect.left = cropRect.right - minSize;
            } else if (cropRect.left + dx < imageBounds.left) {
                cropRect.left = imageBounds.left;
            } else {
                cropRect.left += dx;
            }

            if (cropRect.top + dy > cropRect.bottom - minSize) {
                cropRect.top = cropRect.bottom - minSize;
            } else if (cropRect.top + dy < imageBounds.top) {
                cropRect.top = imageBounds.top;
            } else {
                cropRect.top += dy;
            }
        }

        @Override
        protected void applyToCorners(MotionEvent e) {
            float dx = e.getX() - lastX;
            float dy = e.getY() - lastY;

            // Only the first limit that is crossed in this chain sets dx. The minimum-size limits
            // against the top-right and bottom-right x come before the bounds limit.
            if (topLeftPoint.x + dx > topRightPoint.x - minSize) {
                dx = topRightPoint.x - minSize - topLeftPoint.x;
            } else if (topLeftPoint.x + dx > bottomRightPoint.x - minSize) {
                dx = bottomRightPoint.x - minSize - topLeftPoint.x;
            } else if (topLeftPoint.x + dx < imageBounds.left) {
                dx = imageBounds.left - topLeftPoint.x;
            }

            if (topLeftPoint.y + dy > bottomLeftPoint.y - minSize) {
                dy = bottomLeftPoint.y - minSize - topLeftPoint.y;
            } else if (topLeftPoint.y + dy > bottomRightPoint.y - minSize) {
                dy = bottomRightPoint.y - minSize - topLeftPoint.y;
            } else if (topLeftPoint.y + dy < imageBounds.top) {
                dy = imageBounds.top - topLeftPoint.y;
            }

            // 如果 topLeft 跑到了右下角
            int side = sideOfLine(bottomLeftPoint, topRightPoint,
                    (int) (topLeftPoint.x + dx),
                    (int) (topLeftPoint.y + dy));
            // If the new position would cross the diagonal from bottom-left to top-right, the
            // whole step is dropped on both axes.
            if (side <= 0) {
                topLeftPoint.x += dx;
                topLeftPoint.y += dy;
            }
        }
    }

    /**
     * Resizes with the left and bottom sides held fixed; right is kept between left + minSize and
     * imageBounds.right.
     */
    private class TopRightHandle extends DragHandle {
        @Override
        protected void applyToRect(MotionEvent e) {
            float dx = e.getX() - lastX;
            float dy = e.getY() - lastY;

            if (cropRect.right + dx < cropRect.left + minSize) {
                cropRect.right = cropRect.left + minSize;
            } else if (cropRect.right + dx > imageBounds.right) {
                cropRect.right = imageBounds.right;
            } else {
                cropRect.right += dx;
            }

            if (cropRect.top + dy > cropRect.bottom - minSize) {
                cropRect.top = cropRect.bottom - minSize;
            } else if (cropRect.top + dy < imageBounds.top) {
                cropRect.top = imageBounds.top;
            } else {
                cropRect.top += dy;
            }
        }

        @Override
        protected void applyToCorners(MotionEvent e) {
            float dx = e.getX() - lastX;
            float dy = e.getY() - lastY;

            // top-right x must stay minSize to the right of the top-left and bottom-left x; its y
            // must stay minSize above both bottom corners.
            if (topRightPoint.x + dx < topLeftPoint.x + minSize) {
                dx = topLeftPoint.x + minSize - topRightPoint.x;
            } else if (topRightPoint.x + dx < bottomLeftPoint.x + minSize) {
                dx = bottomLeftPoint.x + minSize - topRightPoint.x;
            } else if (topRightPoint.x + dx > imageBounds.right) {
                dx = imageBounds.right - topRightPoint.x;
            }

            if (topRightPoint.y + dy > bottomLeftPoint.y - minSize) {
                dy = bottomLeftPoint.y - minSize - topRightPoint.y;
            } else if (topRightPoint.y + dy > bottomRightPoint.y - minSize) {
                dy = bottomRightPoint.y - minSize - topRightPoint.y;
            } else if (topRightPoint.y + dy < imageBounds.top) {
                dy = imageBounds.top - topRightPoint.y;
            }

            // The step is dropped unless the corner stays on its side of the diagonal from
            // top-left to bottom-right.
            int side = sideOfLine(topLeftPoint, bottomRightPoint,
                    (int) (topRightPoint.x + dx),
                    (int) (topRightPoint.y + dy));
            if (side <= 0) {
                topRightPoint.y += dy;
                topRightPoint.x += dx;
            }
        }
    }

    /**
     * Resizes with the left and top sides held fixed; right and bottom are kept between the
     * opposite side plus minSize and the image bounds.
     */
    private class BottomRightHandle extends DragHandle {
        @Override
        protected void applyToRect(MotionEvent e) {
            float dx = e.getX() - lastX;
            float dy = e.getY() - lastY;

            if (cropRect.right + dx < cropRect.left + minSize) {
                cropRect.right = cropRect.left + minSize;
            } else if (cropRect.right + dx > imageBounds.right) {
                cropRect.right = imageBounds.right;
            } else {
                cropRect.right += dx;
            }

            if (cropRect.bottom + dy < cropRect.top + minSize) {
                cropRect.bottom = cropRect.top + minSize;
            } else if (cropRect.bottom + dy > imageBounds.bottom) {
                cropRect.bottom = imageBounds.bottom;
            } else {
                cropRect.bottom += dy;
            }
        }

        @Override
        protected void applyToCorners(MotionEvent e) {
            float dx = e.getX() - lastX;
            float dy = e.getY() - lastY;

            // bottom-right must stay minSize right of both left corners and minSize below both top
            // corners. The first limit crossed decides.
            if (bottomRightPoint.x + dx < topLeftPoint.x + minSize) {
                dx = topLeftPoint.x + minSize - bottomRightPoint.x;
            } else if (bottomRightPoint.x + dx < bottomLeftPoint.x + minSize) {
                dx = bottomLeftPoint.x + minSize - bottomRightPoint.x;
            } else if (bottomRightPoint.x + dx > imageBounds.right) {
                dx = imageBounds.right - bottomRightPoint.x;
            }

            if (bottomRightPoint.y + dy < topLeftPoint.y + minSize) {
                dy = topLeftPoint.y + minSize - bottomRightPoint.y;
            } else if (bottomRightPoint.y + dy < topRightPoint.y + minSize) {
                dy = topRightPoint.y + minSize - bottomRightPoint.y;
            } else if (bottomRightPoint.y + dy > imageBounds.bottom) {
                dy = imageBounds.bottom - bottomRightPoint.y;
            }

            // Tested against the diagonal from top-right to bottom-left. A crossing discards both
            // components.
            int side = sideOfLine(topRightPoint, bottomLeftPoint,
                    (int) (bottomRightPoint.x + dx),
                    (int) (bottomRightPoint.y + dy));
            if (side <= 0) {
                bottomRightPoint.y += dy;
                bottomRightPoint.x += dx;
            }
        }
    }

    /**
     * Resizes with the right and top sides held fixed.
     */
    private class BottomLeftHandle extends DragHandle {
        @Override
        protected void applyToRect(MotionEvent e) {
            float dx = e.getX() - lastX;
            float dy = e.getY() - lastY;

            if (cropRect.left + dx > cropRect.right - minSize) {
                cropRect.left = cropRect.right - minSize;
            } else if (cropRect.left + dx < imageBounds.left) {
                cropRect.left = imageBounds.left;
            } else {
                cropRect.left += dx;
            }

            if (cropRect.bottom + dy < cropRect.top + minSize) {
                cropRect.bottom = cropRect.top + minSize;
            } else if (cropRect.bottom + dy > imageBounds.bottom) {
                cropRect.bottom = imageBounds.bottom;
            } else {
                cropRect.bottom += dy;
            }
        }

        @Override
        protected void applyToCorners(MotionEvent e) {
            float dx = e.getX() - lastX;
            float dy = e.getY() - lastY;

            // bottom-left must stay minSize left of both right corners and minSize below both top
            // corners.
            if (bottomLeftPoint.x + dx > topRightPoint.x - minSize) {
                dx = topRightPoint.x - minSize - bottomLeftPoint.x;
            } else if (bottomLeftPoint.x + dx > bottomRightPoint.x - minSize) {
                dx = bottomRightPoint.x - minSize - bottomLeftPoint.x;
            } else if (bottomLeftPoint.x + dx < imageBounds.left) {
                dx = imageBounds.left - bottomLeftPoint.x;
            }

            if (bottomLeftPoint.y + dy < topLeftPoint.y + minSize) {
                dy = topLeftPoint.y + minSize - bottomLeftPoint.y;
            } else if (bottomLeftPoint.y + dy < topRightPoint.y + minSize) {
                dy = topRightPoint.y + minSize - bottomLeftPoint.y;
            } else if (bottomLeftPoint.y + dy > imageBounds.bottom) {
                dy = imageBounds.bottom - bottomLeftPoint.y;
            }

            // Tested against the diagonal from bottom-right to top-left. A crossing discards the
            // step.
            int side = sideOfLine(bottomRightPoint, topLeftPoint,
                    (int) (bottomLeftPoint.x + dx),
                    (int) (bottomLeftPoint.y + dy));
            if (side <= 0) {
                bottomLeftPoint.x += dx;
                bottomLeftPoint.y += dy;
            }
        }
    }

    /**
     * Moves only the left side, horizontally.
     */
    private class LeftEdgeHandle extends DragHandle {
        @Override
        protected void applyToRect(MotionEvent e) {
            float dx = e.getX() - lastX;

            if (cropRect.left + dx > cropRect.right - minSize) {
                cropRect.left = cropRect.right - minSize;
            } else if (cropRect.left + dx < imageBounds.left) {
                cropRect.left = imageBounds.left;
            } else {
                cropRect.left += dx;
            }
        }

        @Override
        protected void applyToCorners(MotionEvent e) {
            float dx = e.getX() - lastX;

            // The two left corners share one dx, so it is checked for each against both right
            // corners, then against imageBounds.left. Only the first limit crossed applies. With
            // both left x at 100, both right x at 500 and dx +350, dx is cut to 300.
            if (topLeftPoint.x + dx > topRightPoint.x - minSize) {
                dx = topRightPoint.x - minSize - topLeftPoint.x;
            } else if (topLeftPoint.x + dx > bottomRightPoint.x - minSize) {
                dx = bottomRightPoint.x - minSize - topLeftPoint.x;
            } else if (bottomLeftPoint.x + dx > topRightPoint.x - minSize) {
                dx = topRightPoint.x - minSize - bottomLeftPoint.x;
            } else if (bottomLeftPoint.x + dx > bottomRightPoint.x - minSize) {
                dx = bottomRightPoint.x - minSize - bottomLeftPoint.x;
            } else if (topLeftPoint.x + dx < imageBounds.left) {
                dx = imageBounds.left - topLeftPoint.x;
            } else if (bottomLeftPoint.x + dx < imageBounds.left) {
                dx = imageBounds.left - bottomLeftPoint.x;
            }

            // Both left corners move by the same amount, so their vertical positions are kept.
            topLeftPoint.x += dx;
            bottomLeftPoint.x += dx;
        }
    }

    /**
     * Moves only the right side, horizontally.
     */
    private class RightEdgeHandle extends DragHandle {
        @Override
        protected void applyToRect(MotionEvent e) {
            float dx = e.getX() - lastX;

            if (cropRect.right + dx < cropRect.left + minSize) {
                cropRect.right = cropRect.left + minSize;
            } else if (cropRect.right + dx > imageBounds.right) {
                cropRect.right = imageBounds.right;
            } else {
                cropRect.right += dx;
            }
        }

        @Override
        protected void applyToCorners(MotionEvent e) {
            float dx = e.getX() - lastX;

            // The shared dx is checked for both right corners against both left corners plus
            // minSize, then against imageBounds.right. The first limit crossed wins.
            if (topRightPoint.x + dx < topLeftPoint.x + minSize) {
                dx = topLeftPoint.x + minSize - topRightPoint.x;
            } else if (topRightPoint.x + dx < bottomLeftPoint.x + minSize) {
                dx = bottomLeftPoint.x + minSize - topRightPoint.x;
            } else if (bottomRightPoint.x + dx < topLeftPoint.x + minSize) {
                dx = topLeftPoint.x + minSize - bottomRightPoint.x;
            } else if (bottomRightPoint.x + dx < bottomLeftPoint.x + minSize) {
                dx = bottomLeftPoint.x + minSize - bottomRightPoint.x;
            } else if (topRightPoint.x + dx > imageBounds.right) {
                dx = imageBounds.right - topRightPoint.x;
            } else if (bottomRightPoint.x + dx > imageBounds.right) {
                dx = imageBounds.right - bottomRightPoint.x;
            }

            topRightPoint.x += dx;
            bottomRightPoint.x += dx;
        }
    }

    /**
     * Moves only the top side, vertically.
     */
    private class TopEdgeHandle extends DragHandle {
        @Override
        protected void applyToRect(MotionEvent e) {
            float dy = e.getY() - lastY;

            if (cropRect.top + dy > cropRect.bottom - minSize) {
                cropRect.top = cropRect.bottom - minSize;
            } else if (cropRect.top + dy < imageBounds.top) {
                cropRect.top = imageBounds.top;
            } else {
                cropRect.top += dy;
            }
        }

        @Override
        protected void applyToCorners(MotionEvent e) {
            float dy = e.getY() - lastY;

            // The shared dy keeps both top corners minSize above both bottom corners and inside
            // imageBounds.top. The first limit crossed wins.
            if (topLeftPoint.y + dy > bottomLeftPoint.y - minSize) {
                dy = bottomLeftPoint.y - minSize - topLeftPoint.y;
            } else if (topLeftPoint.y + dy > bottomRightPoint.y - minSize) {
                dy = bottomRightPoint.y - minSize - topLeftPoint.y;
            } else if (topRightPoint.y + dy > bottomLeftPoint.y - minSize) {
                dy = bottomLeftPoint.y - minSize - topRightPoint.y;
            } else if (topRightPoint.y + dy > bottomRightPoint.y - minSize) {
                dy = bottomRightPoint.y - minSize - topRightPoint.y;
            } else if (topLeftPoint.y + dy < imageBounds.top) {
                dy = imageBounds.top - topLeftPoint.y;
            } else if (topRightPoint.y + dy < imageBounds.top) {
                dy = imageBounds.top - topRightPoint.y;
            }

            topLeftPoint.y += dy;
            topRightPoint.y += dy;
        }
    }

    /**
     * Moves only the bottom side, vertically.
     */
    private class BottomEdgeHandle extends DragHandle {
        @Override
        protected void applyToRect(MotionEvent e) {
            float dy = e.getY() - lastY;

            if (cropRect.bottom + dy < cropRect.top + minSize) {
                cropRect.bottom = cropRect.top + minSize;
            } else if (cropRect.bottom + dy > imageBounds.bottom) {
                cropRect.bottom = imageBounds.bottom;
            } else {
                cropRect.bottom += dy;
            }
        }

        @Override
        protected void applyToCorners(MotionEvent e) {
            float dy = e.getY() - lastY;

            // The shared dy keeps both bottom corners minSize below both top corners and inside
            // imageBounds.bottom. The first limit crossed wins.
            if (bottomLeftPoint.y + dy < topLeftPoint.y + minSize) {
                dy = topLeftPoint.y + minSize - bottomLeftPoint.y;
            } else if (bottomLeftPoint.y + dy < topRightPoint.y + minSize) {
                dy = topRightPoint.y + minSize - bottomLeftPoint.y;
            } else if (bottomRightPoint.y + dy < topLeftPoint.y + minSize) {
                dy = topLeftPoint.y + minSize - bottomRightPoint.y;
            } else if (bottomRightPoint.y + dy < topRightPoint.y + minSize) {
                dy = topRightPoint.y + minSize - bottomRightPoint.y;
            } else if (bottomLeftPoint.y + dy > imageBounds.bottom) {
                dy = imageBounds.bottom - bottomLeftPoint.y;
            } else if (bottomRightPoint.y + dy > imageBounds.bottom) {
                dy = imageBounds.bottom - bottomRightPoint.y;
            }

            bottomLeftPoint.y += dy;
            bottomRightPoint.y += dy;
        }
    }

    /**
     * True selects the rectangle state; false selects the free-corner state for hit-testing and
     * dragging.
     */
    private boolean isCropEnabled() {
        return cropView.isRectangularMode();
    }
}
