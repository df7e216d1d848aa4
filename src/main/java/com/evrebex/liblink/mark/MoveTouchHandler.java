/*
 * Turns touch moves into pointer commands for the remote side, choosing by server version. On
 * servers flagged as low, handleLegacyTouch sends integer moves relative to the previous touch
 * point through its own MouseCommandSender. On other servers, sendMoveEvent sends float
 * coordinates relative to the content rectangle through the inherited sender. The page argument of
 * handleEventWithPage is ignored.
 */
package com.evrebex.liblink.mark;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.manager.MouseCommandSender;
import com.evrebex.liblink.mark.view.DisplayMode;

/**
 * 移动触摸处理器
 */
public class MoveTouchHandler extends BaseMarkHandler {
    private MouseCommandSender panner;
    private PointF tempPoint;
    private float lastX;
    private float lastY;
    /**
     * Written by the constructor but not read anywhere in this class.
     */
    private boolean moved;

    public MoveTouchHandler(int contentWidth, int contentHeight, DisplayMode displayMode) {
        super(contentWidth, contentHeight, displayMode);
        this.moved = false;
        this.panner = new MouseCommandSender();
        this.tempPoint = new PointF();
    }

    @Override
    public void handleEvent(MotionEvent event, RectF rectF) {
        if (RemoteControlBaseApplication.sIsLowServerVersion) {
            this.handleLegacyTouch(event);
        } else {
            this.sendMoveEvent(event, rectF);
        }
    }

    @Override
    public void handleEventWithPage(MotionEvent event, RectF rectF, Integer page) {
        this.handleEvent(event, rectF);
    }

    private void sendMoveEvent(MotionEvent event, RectF rectF) {
        // Masking with 255 keeps only the action code, so case 2 is a move for any pointer.
        switch (event.getAction() & 255) {
            case 2:
                // 坐标相对于内容区域左上角
                final float x = event.getX() - rectF.left;
                final float y = event.getY() - rectF.top;
                sender.sendFloatCoords(x, y, rectF);
            default:
        }
    }

    /**
     * 旧版本服务端：发送相对位移
     */
    private void handleLegacyTouch(MotionEvent event) {
        // Case 0 is a press and records the start point; case 2 is a move. A move needs a press
        // first, or lastX and lastY still hold 0 or an old point.
        switch (event.getAction()) {
            case 0:
                this.lastX = event.getX();
                this.lastY = event.getY();
                break;
            case 2:
                // Each delta is cut to an int and the last point is then set to the exact touch,
                // so fractions are lost: moving from 10.0 to 13.7 sends 3, and 0.7 never carries
                // over.
                final int moveX = (int) (event.getX() - this.lastX);
                final int moveY = (int) (event.getY() - this.lastY);
                this.panner.sendMoveTo(moveX, moveY);
                this.lastX = event.getX();
                this.lastY = event.getY();
            default:
        }
    }
}
