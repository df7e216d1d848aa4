/*
 * Turns raw touch events into pan and pinch-zoom matrices for content drawn inside a view, keeping
 * the content's scale between 1 and 5, keeping it covering the view horizontally and keeping it
 * over its initial rectangle vertically. onTouchEvent sends each masked action to a handler: a
 * move with one pointer becomes a translation, and a move with more pointers becomes a damped
 * scale around the midpoint of the two tracked fingers. applyZoomAt builds a zoom toward a chosen
 * point. Every matrix passes through dispatchMatrix, which clamps it, updates the tracked scale,
 * offsets and contentRect, and then hands it to the TransformListener. initRect must run before
 * any matrix takes effect, and clamping reads the PaintHost set through setDisplayHost.
 */
package com.evrebex.liblink.view.transform;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.evrebex.liblink.DisplayHelper;
import com.evrebex.liblink.view.annotation.PaintHost;
import com.renvivex.commons.utils.Logger;

public class ZoomAndRoamTransformer {
    private final String tag = "ZoomAndRoamTransformer";

    protected TransformListener listener;
    /**
     * The event that the next move is measured against; it only moves forward when the listener
     * accepts a matrix.
     */
    protected MotionEvent prevEvent;
    protected MotionEvent downEvent;
    /**
     * Marks an untracked pointer, and is also the value findOtherPointer returns when it finds no
     * other pointer.
     */
    protected final int invalidId = -1;
    /**
     * 支持的触点数
     */
    protected final int pointerLimit = 2;

    /**
     * 跟踪的第一个指针
     */
    protected int activePointerId = invalidId;

    /**
     * 跟踪的第二个指针
     */
    protected int secondPointerId = invalidId;

    /**
     * set to true when a released pointer makes another pointer the primary pointer,
     * reset to false when the second pointer is replaced or a new pointer goes down.
     */
    protected boolean primaryChanged = false;

    /**
     * When true, moves with two or more pointers are ignored entirely and only single-pointer
     * drags act.
     */
    private boolean multiTouchLocked;
    /**
     * Total scale relative to initialRect, multiplied by every clamped matrix and kept within
     * minScale and maxScale.
     */
    private float scale = 1.0f;
    /**
     * 最大的缩放倍数
     */
    private final float maxScale = 5.0f;

    /**
     * 最小的缩放倍数
     */
    private final float minScale = 1.0f;

    private RectF viewRect;     // 显示区域的尺寸
    private RectF initialRect;  // 被操作内容的初始尺寸
    /**
     * The content's current top-left corner in view coordinates, rewritten from contentRect after
     * each fit.
     */
    private float offsetX, offsetY; // 偏移量
    /**
     * The content's current bounds, mapped by every dispatched matrix once it has been clamped.
     */
    private RectF contentRect;
    private PaintHost host;

    public void onTouchEvent(MotionEvent event) {
        // Masking removes the pointer-index bits, so POINTER_DOWN and POINTER_UP match for any
        // finger; CANCEL and other actions are ignored.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                onDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onMove(event);
                break;
            case MotionEvent.ACTION_UP:
                onUp(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                onPointerDown(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onPointerUp(event);
                break;
        }
    }

    public void setListener(TransformListener listener) {
        this.listener = listener;
    }

    public void setMultiTouchLocked(boolean multiTouchLocked) {
        this.multiTouchLocked = multiTouchLocked;
    }

    /**
     * The view area comes from the host's working size, or from the screen size when no host is
     * set; scale goes back to 1 so later matrices are measured from this rectangle.
     */
    public void initRect(RectF rect) {
        if (host != null) {
            this.viewRect = new RectF(0, 0, host.getWorkingRect().width(), host.getWorkingRect().height());
        } else {
            this.viewRect = new RectF(0, 0, DisplayHelper.screenWidth, DisplayHelper.screenHeight);
        }
        initialRect = new RectF(rect);
        contentRect = new RectF(rect);
        offsetX = rect.left;
        offsetY = rect.top;
        scale = 1.0f;
    }

    /**
     * Moves the content so that (x, y) lands at the view centre, then zooms around that centre to
     * newScale, so the chosen point stays centred.
     */
    public void applyZoomAt(float newScale, float x, float y) {
        float dx = computeOffsetX(x);
        float dy = computeOffsetY(y);

        // For example, going from scale 2 to newScale 3 gives a relative factor of 1.5.
        float scaleDelta = newScale / scale;

        Matrix matrix = new Matrix();
        matrix.postTranslate(dx - offsetX, dy - offsetY);
        matrix.postScale(scaleDelta, scaleDelta, viewRect.centerX(), viewRect.centerY());
        // Because isUp is true, after the listener call dispatchMatrix calls onUp(null), which
        // reports true to the listener and clears pointer tracking.
        dispatchMatrix(matrix, true);
    }

    public RectF getContentRect() {
        return contentRect;
    }

    private float computeOffsetX(float x) {
        // x is scaled by contentRect.width()/65535; x = 0 gives 0, so the result is half the view
        // width, which places the content's left edge at the view centre.
        float destOffsetX = contentRect.width() * x / 65535;
        return viewRect.width() / 2 - destOffsetX;
    }

    private float computeOffsetY(float y) {
        float destOffsetY = contentRect.height() * y / 65535;
        return viewRect.height() / 2 - destOffsetY;
    }

    private boolean dispatchMatrix(Matrix matrix, boolean isUp) {
        boolean processed = false;
        if (viewRect != null && contentRect != null) {
            // The lock is on the class, so clamping and callbacks of every instance run one at a
            // time.
            synchronized (ZoomAndRoamTransformer.class) {
                clampMatrix(matrix);
                if (null != listener) {
                    // The listener's answer decides whether the move handlers advance prevEvent.
                    processed = listener.onMatrixChanged(matrix, isUp);
                }
                if (isUp) {
                    onUp(null);
                }
            }
        }
        return processed;
    }

    private void clampMatrix(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        // For example, scale 4 times a matrix x scale of 1.5 gives 6; that is above 5, so an extra
        // 5/6 scale around the view centre is added and scale becomes 5.
        scale *= values[Matrix.MSCALE_X];
        if (scale > maxScale) {
            // The copied values are adjusted as well, so the offset update below uses the clamped
            // factor.
            values[Matrix.MSCALE_X] /= (scale / maxScale);
            matrix.postScale(maxScale / scale, maxScale / scale, viewRect.centerX(), viewRect.centerY());
            scale = maxScale;
        } else if (scale < minScale) {
            values[Matrix.MSCALE_X] /= (scale / minScale);
            matrix.postScale(minScale / scale, minScale / scale, viewRect.centerX(), viewRect.centerY());
            scale = minScale;
        }
        // Maps the old corner through the matrix (new = factor * old + translation); fitContent
        // overwrites these values when both rectangles exist.
        offsetX = values[Matrix.MSCALE_X] * offsetX + values[Matrix.MTRANS_X];
        offsetY = values[Matrix.MSCALE_X] * offsetY + values[Matrix.MTRANS_Y];
        fitContent(matrix);
    }

    private void fitContent(Matrix matrix) {
        if (viewRect != null && contentRect != null) {
            RectF rect = new RectF(contentRect);
            // Maps a copy so the corrections can be worked out before contentRect itself changes.
            matrix.mapRect(rect);
            clampHorizontal(matrix, rect);
            clampVertical(matrix, rect);
            // The corrections were posted onto the same matrix, so contentRect and the listener
            // both see the final, corrected transform.
            matrix.mapRect(contentRect);
            offsetX = contentRect.left;
            offsetY = contentRect.top;
        }
    }

    public void setDisplayHost(PaintHost host){
        this.host = host;
    }


    private void clampHorizontal(Matrix matrix, RectF transform) {
        // Needs a host set through setDisplayHost; the width comes from its working rectangle.
        int workingWidth = host.getWorkingRect().width();
        if (transform.width() < workingWidth) {
            // For example, a working width of 1000, a content width of 600 and a left edge of 100
            // shift the content by 100, centring it with its left edge at 200.
            matrix.postTranslate((workingWidth - transform.width()) / 2 - transform.left, 0);
            offsetX = (workingWidth - transform.width()) / 2;
        } else {
            // Content at least as wide as the view may not leave a gap at either side, so an
            // exposed edge is pulled back to the view border.
            if (transform.left > viewRect.left) {
                matrix.postTranslate(viewRect.left - transform.left, 0);
                offsetX = viewRect.left;
            }
            if (transform.right < viewRect.right) {
                float offset = viewRect.right - transform.right;
                matrix.postTranslate(offset, 0);
                offsetX =viewRect.right - transform.width();
            }
        }
    }

    private void clampVertical(Matrix matrix, RectF transform) {
        // Compares against initialRect rather than viewRect; for example, with an initial top of
        // 0, a mapped top of 50 is shifted up by 50.
        if (transform.top > initialRect.top) {
            matrix.postTranslate(0, initialRect.top - transform.top);
            offsetY = initialRect.top;
        }
        if (transform.bottom < initialRect.bottom) {
            matrix.postTranslate(0, initialRect.bottom - transform.bottom);
            offsetY = initialRect.bottom - transform.height();
        }
    }

    /**
     * 对缩放和平移的转换矩阵进行处理
     *
     * @param matrix 变化的矩阵
     */
    public void transformMatrix(Matrix matrix) {
        // Does the same clamping as dispatchMatrix, but changes the caller's matrix in place
        // without the lock and without calling the listener.
        clampMatrix(matrix);
    }

    /**
     * 将手势状态通知Listener
     * @param down 传给Listener的状态
     */
    private void notifyListener(boolean down){
        if (null != listener){
            listener.onGestureStateChanged(down);
        }
    }

    private void onDown(MotionEvent event) {
        // The event is copied with obtain because the framework may reuse the MotionEvent after
        // dispatch.
        activePointerId = event.getPointerId(event.getActionIndex());
        prevEvent = MotionEvent.obtain(event);
    }

    protected void onMove(MotionEvent event) {
        int maxIndex = event.getPointerCount() - 1;
        // maxIndex above 0 means at least two pointers are down.
        if (maxIndex > 0) {
            if (!multiTouchLocked) {
                scaleByPinch(event);
            }
        } else {
            translateByDrag(event);
        }
    }

    protected void onUp(MotionEvent event) {
        // dispatchMatrix passes null for zoom requests, which reports true; a real ACTION_UP
        // reports false.
        if (event == null) {
            notifyListener(true);
        } else {
            notifyListener(false);
        }
        // Clears the tracked ids so the next gesture starts again from ACTION_DOWN.
        reset();
    }

    protected void onPointerDown(MotionEvent event) {
        int count = event.getPointerCount();
        // Only the change to exactly two pointers is handled; a third finger is ignored until a
        // tracked one lifts.
        if (2 == count) {
            int tmp1 = activePointerId;
            int tmp2 = secondPointerId;
            prevEvent = MotionEvent.obtain(event);
            // After reset both ids are -1, so with primaryChanged false active becomes -1; the
            // check below then picks the pointer that is not the new one.
            activePointerId = primaryChanged ? tmp1 : tmp2;
            secondPointerId = event.getPointerId(event.getActionIndex());
            primaryChanged = false;
            // Falls back when the chosen id is not in this event or clashes with the new second
            // pointer.
            if ((event.findPointerIndex(activePointerId) < 0) ||
                    (activePointerId == secondPointerId)) {
                activePointerId = event.getPointerId(
                        findOtherPointer(event, secondPointerId, invalidId));
            }
            onPointersChanged(event);
        }
    }

    protected void onPointerUp(MotionEvent event) {
        if (null != event) {
            boolean needChangedId = false;
            int count = event.getPointerCount();
            int index = event.getActionIndex();
            int actionId = event.getPointerId(index);
            // The count still includes the lifting pointer, so more than two means at least two
            // remain.
            if (count > pointerLimit) {
                if (actionId == activePointerId) {
                    // Picks a replacement that is neither the second tracked pointer nor the
                    // lifting one.
                    int newIndex = findOtherPointer(event, secondPointerId, index);
                    if (newIndex >= 0) {
                        onSecondaryChanged(event);
                        activePointerId = event.getPointerId(newIndex);
                        primaryChanged = true;
                        prevEvent = MotionEvent.obtain(event);
                        onPointersChanged(event);
                    } else {
                        needChangedId = true;
                    }
                } else if (actionId == secondPointerId) {
                    int newIndex = findOtherPointer(event, activePointerId, index);
                    if (newIndex >= 0) {
                        onSecondaryChanged(event);
                        secondPointerId = event.getPointerId(newIndex);
                        primaryChanged = false;
                        prevEvent = MotionEvent.obtain(event);
                        onPointersChanged(event);
                    } else {
                        needChangedId = true;
                    }
                }
                // Refreshing prevEvent makes the next move measure from positions taken after the
                // lift.
                if (prevEvent != null) {
                    prevEvent.recycle();
                }
                prevEvent = MotionEvent.obtain(event);
            } else {
                needChangedId = true;
            }
            if (needChangedId) {
                // The remaining tracked pointer becomes active; if the lifted id was the second
                // one, active stays as it was.
                int tmp = actionId == activePointerId ? secondPointerId : activePointerId;
                onSecondaryChanged(event);
                activePointerId = tmp;
                primaryChanged = true;
            }
        }
    }

    protected void reset() {
        if (prevEvent != null) {
            prevEvent.recycle();
            prevEvent = null;
        }
        if (downEvent != null) {
            downEvent.recycle();
            downEvent = null;
        }
        activePointerId = invalidId;
        secondPointerId = invalidId;
    }

    /**
     * 获取另一个触点的index
     *
     * @param event 触摸事件
     * @param ref1  需要排除的触点id
     * @param ref2  需要排除的index
     * @return 其他非ref1和ref2的index，没有时返回-1
     */
    protected int findOtherPointer(MotionEvent event, int ref1, int ref2) {
        // For example, with three pointers, ref1 at index 0 and ref2 = 1, the result is 2; ref2 =
        // -1 excludes only ref1.
        int count = event.getPointerCount();
        int result = invalidId;
        int ref1Index = event.findPointerIndex(ref1);
        for (int i = 0; i < count; ++i) {
            if ((i != ref1Index) && (i != ref2)) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * 跟踪的触点对改变后调用（至少一个是新的）
     *
     * @param event 指针改变时的事件
     */
    private void onPointersChanged(MotionEvent event) {
    }

    /**
     * 跟踪的触点即将改变时调用
     *
     * @param event 指针改变时的事件
     */
    private void onSecondaryChanged(MotionEvent event) {
    }


    /**
     * 计算通过捏功能进行缩放的比例
     *
     * @param event 触摸事件
     */
    protected void scaleByPinch(MotionEvent event) {
        // Without a prevEvent, for instance after a reset, pinch moves do nothing.
        if (null != prevEvent) {
            int prevP0; // 前一个点集的point0
            int prevP1; // 前一个点集的point1
            int currP0; // 现在点集的point0
            int currP1; // 现在点集的point1

            prevP0 = prevEvent.findPointerIndex(activePointerId);
            prevP1 = prevEvent.findPointerIndex(secondPointerId);
            float pre_x0 = prevEvent.getX(prevP0);
            float pre_y0 = prevEvent.getY(prevP0);
            float pre_x1 = prevEvent.getX(prevP1);
            float pre_y1 = prevEvent.getY(prevP1);


            currP0 = event.findPointerIndex(activePointerId);
            currP1 = event.findPointerIndex(secondPointerId);
            float x0 = event.getX(currP0);
            float y0 = event.getY(currP0);
            float x1 = event.getX(currP1);
            float y1 = event.getY(currP1);

            float pre_distance = (float) (Math.sqrt(Math.pow((pre_x1 - pre_x0), 2) + Math.pow((pre_y1 - pre_y0), 2)));
            float curr_distance = (float) (Math.sqrt(Math.pow((x1 - x0), 2) + Math.pow((y1 - y0), 2)));
            float scaleFactor = curr_distance / pre_distance;
            if (scaleFactor > 1) {

                // Halves the change: a distance going from 100 to 120 gives 1.1, and from 100 to
                // 80 gives 0.9.
                scaleFactor = 1 + (curr_distance - pre_distance) / pre_distance / 2;
            } else if (scaleFactor < 1) {

                scaleFactor = 1 - (pre_distance - curr_distance) / pre_distance / 2;
            }
            Matrix matrix = new Matrix();

            float mid_x = (x0 + x1) / 2;
            float mid_y = (y1 + y0) / 2;
            // Limits the factor ahead of time; at scale 4.8 a factor of 1.1 becomes 5/4.8, about
            // 1.042.
            if (scale * scaleFactor < minScale) {
                scaleFactor = minScale / scale;
            } else if (scale * scaleFactor > maxScale) {
                scaleFactor = maxScale / scale;
            }
            matrix.postScale(scaleFactor, scaleFactor, mid_x, mid_y);
            // If the listener rejects the matrix, prevEvent stays put, so the next move measures
            // the whole distance from the older event.
            if (dispatchMatrix(matrix, false)) {
                prevEvent = MotionEvent.obtain(event);
            }
        }
    }

    protected void translateByDrag(MotionEvent event) {
        Logger.logDebug("ZoomAndRoamTransformer", "mActiveId0=" + activePointerId + ",,,mPrevEvent=" + prevEvent);
        if (null != prevEvent) {
            // Only the active pointer's movement counts for a drag.
            int prevActive = prevEvent.findPointerIndex(activePointerId);
            float preX = prevEvent.getX(prevActive);
            float preY = prevEvent.getY(prevActive);

            int currActive = event.findPointerIndex(activePointerId);
            float currX = event.getX(currActive);
            float currY = event.getY(currActive);

            Matrix matrix = new Matrix();

            // For example, moving from (100, 200) to (130, 180) gives a translation of (30, -20).
            matrix.setTranslate(currX - preX, currY - preY);
            if (dispatchMatrix(matrix, false)) {
                prevEvent = MotionEvent.obtain(event);
            }
        }
    }
}
