/*
 * Turns touch events into brush strokes, one at a time. Slots exist for pointer IDs 0 and 1, and
 * activePointer is -1 when no stroke is running, which gates the start, continue and end methods.
 * A down event starts a stroke, moves extend it, and any up or cancel ends it and hands the shape
 * to the paint host. The stroke methods synchronize on this instance.
 */
package com.evrebex.liblink.view.status;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.evrebex.liblink.data.MotionEventPool;
import com.evrebex.liblink.view.annotation.PaintHost;
import com.evrebex.liblink.view.annotation.ShapeContainer;
import com.evrebex.liblink.view.shape.BrushShape;
import com.evrebex.liblink.view.shape.Shape;
import com.renvivex.commons.utils.Logger;

import java.util.ArrayList;

public class BrushStatus extends AbstractStatus {
    private final String statusName = "BrushStatus";

    protected BrushShape[] brushes = new BrushShape[2];
    protected ArrayList<Shape> finishedShapes;
    protected Object lock = new Object();

    private boolean touching = false;
    private int activePointer = -1;

    protected float touchX;
    protected float touchY;
    protected float touchPressure;
    protected int pointerId;

    public BrushStatus(PaintHost paintHost, ShapeContainer shapeContainer) {
        super(paintHost, shapeContainer);
        finishedShapes = new ArrayList<>();
    }

    private void onPointerDown(MotionEvent evt) {
        final int pointerIndex = evt.getActionIndex();
        touchX = evt.getX(pointerIndex);
        touchY = evt.getY(pointerIndex);
        touchPressure = evt.getPressure(pointerIndex);
        pointerId = evt.getPointerId(pointerIndex);

        Logger.log("touchDown:actionIndex=" + pointerIndex + ", px=" + touchX + ",py=" + touchY
                + ", pressure=" + touchPressure + ", pointerId=" + pointerId);
        startBrush(pointerId, touchX, touchY, touchPressure);
    }

    public synchronized void startBrush(int pointerId, float px, float py, float pressure) {
        // Ignored while a stroke is active or for pointer IDs of 2 and above, so a second finger
        // never starts its own stroke.
        if (pointerId < brushes.length && activePointer == -1) {
            int color = paintView.getCurrentPenColor();
            float strokeWidth = paintView.getCurrentPenStrokeWidth();
            brushes[pointerId] = MotionEventPool.obtain(color, strokeWidth);
            activePointer = pointerId;
            brushes[pointerId].beginStroke(px, py, pressure);
            onBrushStart(pointerId, px, py, pressure);
        }
    }

    protected void onBrushStart(int pointerId, float px, float py, float pressure) {
    }

    protected void onPointerMove(MotionEvent evt) {
        // Three or more pointers abandon the stroke: reset drops the brush references without
        // finishing them, and moves are then ignored until the next down.
        if(evt.getPointerCount() > 2) {
            touching = false;
            reset();
            return;
        }

        // Reads pointer index 0, whichever pointer started the stroke.
        touchX = evt.getX(0);
        touchY = evt.getY(0);
        touchPressure = evt.getPressure(0);

        continueBrush(activePointer, touchX, touchY, touchPressure);
    }

    public synchronized void continueBrush(int pointerId, float px, float py, float pressure) {
        // Without an active stroke, the call does nothing.
        if (pointerId < brushes.length && activePointer != -1) {
            if (brushes[pointerId] == null) {
                startBrush(pointerId, px, py, pressure);
            }
            if (brushes[pointerId] != null) {
                // A union with an empty rect copies the dirty rect into a fresh object before it
                // goes to the host.
                Rect rect = new Rect();
                Rect dirtyRect = brushes[pointerId].continueStroke(px, py, pressure);
                rect.union(dirtyRect);
                paintView.setTransferRect(rect);
            }
        }
    }

    public void drawBrushes(Canvas canvas) {
        for (int i = 0; i < 2; i++) {
            if (brushes[i] == null) {
                continue;
            }
            brushes[i].drawPath(canvas);
        }
    }

    public synchronized void endBrush(int pointerId, float px, float py, float pressure) {
        if (pointerId != activePointer || activePointer == -1) {
            return;
        }
        // The finished shape joins finishedShapes only while a drawing canvas exists, but it is
        // always passed to addShape.
        if (pointerId < brushes.length && brushes[pointerId] != null) {
            brushes[pointerId].finishStroke(px, py, pressure);
        }
        if (paintView.getDrawingCanvas() != null) {
            finishedShapes.add(brushes[activePointer]);
        }
        paintView.addShape(brushes[activePointer], this);
        // Clearing the pointer lets the next down start a new stroke; the brush stays in its slot
        // and drawBrushes still draws it until it is replaced or reset.
        activePointer = -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                onPointerDown(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                if (touching) {
                    onPointerMove(event);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touching) {
                    // One last move is fed in before ending, so the release point extends the
                    // curve. A pointer-up of any finger also ends the stroke, with pointer 0's ID
                    // and coordinates; endBrush ignores this unless that ID is the active pointer.
                    onPointerMove(event);
                    endBrush(event.getPointerId(0), event.getX(0), event.getY(0), event.getPressure(0));
                    touching = false;
                }
                break;
        }
        return true;
    }

    @Override
    public void onEnter(Status lastStatus) {
        // Finishes any pending stroke on the host when this status becomes active.
        paintView.finishStroke();
    }

    @Override
    public synchronized void reset() {
        for (int i = 0; i < brushes.length; i++) {
            if (brushes[i] != null) {
                brushes[i] = null;
            }
        }

        activePointer = -1;
    }


}
