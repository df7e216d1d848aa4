/*
 * Passes each touch event from an image viewer screen straight to its annotation manager; like
 * MultiImageTouchListener, it does nothing else with the event.
 */
package com.evrebex.liblink.activities;

import android.view.MotionEvent;

import com.evrebex.liblink.callback.TouchHandler;

class ViewerTouchListener extends TouchHandler
{

    final ImageViewerBaseActivity activity;

    ViewerTouchListener(ImageViewerBaseActivity imageviewerbaseactivity)
    {
        super();
        activity = imageviewerbaseactivity;
    }

    @Override
    public void handleTouch(MotionEvent motionevent)
    {
        activity.annotationManager.onEvent(motionevent);
    }
}
