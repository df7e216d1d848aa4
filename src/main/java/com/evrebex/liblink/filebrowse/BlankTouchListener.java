package com.evrebex.liblink.filebrowse;

import android.view.MotionEvent;
import android.view.View;

/**
 * Swallows every touch on the fragment's root so it does not pass through.
 */
class BlankTouchListener implements View.OnTouchListener {

    private final FileListFragment fragment;

    BlankTouchListener(FileListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
