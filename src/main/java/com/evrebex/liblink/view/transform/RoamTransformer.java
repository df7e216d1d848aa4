/*
 * Variant of the zoom-and-roam gesture handler that, whenever exactly two pointers are down,
 * simply tracks the pointers at indices 0 and 1 instead of reassigning them the way the base class
 * does.
 */
package com.evrebex.liblink.view.transform;

import android.view.MotionEvent;

import com.renvivex.commons.utils.Logger;

public class RoamTransformer extends ZoomAndRoamTransformer {
    private final String tag = "RoamTransformer";

    @Override
    protected void onPointerDown(MotionEvent event) {
        int count = event.getPointerCount();
        Logger.logDebug(tag, "touchPointerDown, count=" + count);
        if (2 == count) {
            prevEvent = MotionEvent.obtain(event);
            activePointerId = event.getPointerId(0);
            secondPointerId = event.getPointerId(1);
        }
    }
}
