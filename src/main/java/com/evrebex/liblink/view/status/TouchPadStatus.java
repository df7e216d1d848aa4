/*
 * Forwards raw touches to the default EventBus as pooled events instead of drawing. The point
 * holds raw screen coordinates, value and arg1 carry the offsets, and arg2 carries the action.
 * Cancel is reported as up, so a cancelled gesture still ends with an up. The action is not
 * masked, so pointer-down, pointer-up and other actions match no case and are not posted.
 */
package com.evrebex.liblink.view.status;

import android.graphics.Point;
import android.view.MotionEvent;

import com.evrebex.liblink.event.PooledEvent;
import com.evrebex.liblink.view.annotation.PaintHost;
import com.evrebex.liblink.view.annotation.ShapeContainer;

import de.greenrobot.event.EventBus;

public class TouchPadStatus extends AbstractStatus {

    private int offsetX, offsetY;

    public TouchPadStatus(PaintHost paintHost, ShapeContainer shapeContainer) {
        super(paintHost, shapeContainer);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        PooledEvent msg = PooledEvent.obtain();
        msg.point = new Point((int) event.getRawX(), (int) event.getRawY());
        msg.value = offsetX;
        msg.arg1 = offsetY;
        msg.arg2 = event.getAction();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                EventBus.getDefault().post(msg);
                break;
            case MotionEvent.ACTION_CANCEL:
                msg.arg2 = MotionEvent.ACTION_UP;
                EventBus.getDefault().post(msg);
                break;
            case MotionEvent.ACTION_MOVE:
                EventBus.getDefault().post(msg);
                break;
        }
        return true;
    }

    @Override
    public void onEnter(Status lastStatus) {

    }

    @Override
    public void reset() {

    }
}
