/*
 * Controls a remote spotlight from touches: a one-finger drag sends the movement as scaled deltas,
 * and a two-finger pinch sends a zoom factor. lastX and lastY hold the previous finger position
 * between moves. multiTouch and dragging stop a drag that follows a pinch from moving the
 * spotlight until all fingers lift.
 */
package com.evrebex.liblink.mark;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.evrebex.liblink.DisplayHelper;
import com.evrebex.liblink.mark.view.DisplayMode;

public class SpotlightMarkHandler extends BaseMarkHandler {

    private PointF startPoint = new PointF();
    private float startDistance;
    private float lastDistance;
    private float lastX;
    private float lastY;
    private boolean multiTouch;
    private boolean dragging;

    public SpotlightMarkHandler(int pageWidth, int pageHeight, DisplayMode mode) {
        super(pageWidth, pageHeight, mode);
    }

    @Override
    public void handleEvent(MotionEvent event, RectF rect) {
        switch (event.getAction()&MotionEvent.ACTION_MASK){
            case MotionEvent.ACTION_DOWN:
                this.lastX = event.getX();
                this.lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                this.multiTouch = true;
                // dragging stays true after the second finger lifts and clears only on ACTION_UP,
                // so the remaining finger cannot move the spotlight.
                this.dragging = true;
                this.startPoint.set(event.getX(), event.getY());
                this.startDistance = getDistance(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                this.multiTouch = false;
                // Resetting lastDistance makes the next pinch skip its first zoom step, since the
                // ratio needs a previous distance.
                this.lastDistance = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if(this.multiTouch) {
                    zoomByPinch(event);
                } else {
                    if(!this.dragging) {
                        moveSpotlight(event, rect);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                this.lastX = 0.0F;
                this.lastY = 0.0F;
                this.dragging = false;
                break;
        }
    }

    @Override
    public void handleEventWithPage(MotionEvent event, RectF rect, Integer partIndex) {
        // 聚光灯不按页处理，直接按坐标操作
        handleEvent(event, rect);
    }

    private void moveSpotlight(MotionEvent event, RectF rect) {
        float currentX = event.getX();
        float currentY = event.getY();
        float scale = 1.0F;
        if(this.mode != DisplayMode.NORMAL) {
            float scaleX = DisplayHelper.screenWidth / rect.width();
            float scaleY = DisplayHelper.screenHeight / rect.height();
            // Outside NORMAL mode the delta is scaled from view to screen by the smaller ratio; a
            // 960x600 rect on a 1920x1080 screen gives 2.0 and 1.8, so a 10 px move becomes 18.
            scale = scaleX < scaleY ? scaleX : scaleY;
        }
        float dx = (currentX - this.lastX) * scale;
        float dy = (currentY - this.lastY) * scale;
        this.sender.sendFloatCoords(dx, dy, rect);
        this.lastX = currentX;
        this.lastY = currentY;
    }

    private void zoomByPinch(MotionEvent event) {
        float newDistance = getDistance(event);
        float dx = Math.abs(event.getX() - this.startPoint.x);
        float dy = Math.abs(event.getY() - this.startPoint.y);
        float deltaD = Math.abs(newDistance - this.startDistance);
        // A zoom is sent only when the finger gap has changed by more than 15 px from the start
        // and by more than the first pointer's travel on either axis, so moving both fingers
        // together sends no zoom.
        if(deltaD > dx && deltaD > dy && deltaD > 15.0F && this.lastDistance != 0.0F) {
            // Squaring the square root gives back newDistance / lastDistance; going from 200 to
            // 220 px sends about 1.1.
            float mulValue = (float) Math.sqrt((newDistance / this.lastDistance));
            sender.sendScalar((byte) -55, mulValue * mulValue);
        }
        this.lastDistance = newDistance;
    }

    private float getDistance(MotionEvent event) {
        float distance = 1;
        float x;
        float y;
        if(event.getPointerCount() >= 2) {
            x = event.getX(0) - event.getX(1);
            y = event.getY(0) - event.getY(1);
            distance = (float) Math.sqrt(x * x + y * y);
        }
        return distance;
    }


}
