/*
 * Consumes every touch that reaches the image fragment's root view so it goes no further.
 */
package com.evrebex.liblink.filebrowse;

import android.view.MotionEvent;
import android.view.View;

class ImageBlankTouchListener implements View.OnTouchListener {

    private final ImageFragment fragment;

    ImageBlankTouchListener(ImageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
