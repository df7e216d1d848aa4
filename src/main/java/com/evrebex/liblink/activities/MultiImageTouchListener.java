/*
 * Forwards every touch event from the multi-image viewer to the activity's annotation manager
 * unchanged, with no handling of its own.
 */
package com.evrebex.liblink.activities;

import android.view.MotionEvent;

import com.evrebex.liblink.callback.TouchHandler;

class MultiImageTouchListener extends TouchHandler
{

    final MultiImageViewerActivity activity;

    MultiImageTouchListener(MultiImageViewerActivity multiimagevieweractivity)
    {
        super();
        activity = multiimagevieweractivity;
    }

    @Override
    public void handleTouch(MotionEvent motionevent)
    {
        activity.annotationManager.onEvent(motionevent);
    }
}
