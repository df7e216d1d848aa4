package com.evrebex.liblink.view.file;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * base view pager that can stop intercepting touch events
 */
public class FileViewPager extends ViewPager {

    private boolean viewTouchMode = false;

    public FileViewPager(Context context, AttributeSet attrs) {
        super (context, attrs);
    }

    /**
     * set whether the pages' own views receive the touch events
     * @param enterViewTouch true to start a fake drag and stop intercepting touch events
     */
    public void setViewTouchMode(boolean enterViewTouch){
        // A fake drag holds the pager in place while the page views handle touches; calls are
        // guarded so begin and end are not repeated.
        if(enterViewTouch) {
            if(!isFakeDragging())
                beginFakeDrag();
        }
        else {
            if (isFakeDragging())
                endFakeDrag();
        }

        viewTouchMode = enterViewTouch;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean handled = false;
        if (!viewTouchMode) {
            try{
                handled = super.onInterceptTouchEvent(event);
            }catch (IllegalArgumentException ex){
                ex.printStackTrace();
            }
        }
        return handled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        boolean handled = false;
        // Any exception from the pager's own touch handling is dropped and reported as not
        // handled.
        try {
            handled = super.onTouchEvent(event);
        }catch(Exception ex){

        }
        return handled;
    }

    @Override
    public boolean arrowScroll(int direction) {
        // Keyboard paging works only for left and right, and never in view-touch mode.
        return !viewTouchMode && (direction == FOCUS_LEFT || direction == FOCUS_RIGHT) && super.arrowScroll(direction);
    }
}
