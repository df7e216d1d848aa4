/*
 * Sends laser-pen pointer commands for down, move and up. It reads the low-server-version flag on
 * each event to pick the coordinate mapping in sendPointerEvent, and it ignores the part index.
 */
package com.evrebex.liblink.mark;

import android.graphics.RectF;
import android.view.MotionEvent;

import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.mark.view.DisplayMode;

public class LaserPenMarkHandler extends BaseMarkHandler {

    public LaserPenMarkHandler(int pageWidth, int pageHeight, DisplayMode mode) {
        super(pageWidth, pageHeight, mode);
    }

    @Override
    public void handleEvent(MotionEvent event, RectF rect) {
        // The action is not masked, so pointer-down and pointer-up events of extra fingers send
        // nothing.
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                sendPointerEvent((byte)-63, event, rect, RemoteControlBaseApplication.sIsLowServerVersion);
                break;
            case MotionEvent.ACTION_MOVE:
                sendPointerEvent((byte)-62, event, rect, RemoteControlBaseApplication.sIsLowServerVersion);
                break;
            case MotionEvent.ACTION_UP:
                sendPointerEvent((byte)-61, event, rect, RemoteControlBaseApplication.sIsLowServerVersion);
                break;
        }
    }

    @Override
    public void handleEventWithPage(MotionEvent event, RectF rect, Integer partIndex) {
        // 激光笔不按页处理，直接复用按坐标逻辑
        handleEvent(event, rect);
    }
}
