/*
 * Builds the fragment's laser-pen mark controller once the root view has been laid out, sizes it
 * to that view, and selects the laser pen tool.
 */
package com.evrebex.liblink.courseware.detail;

import android.view.View;

import com.evrebex.liblink.mark.MarkController;
import com.evrebex.liblink.mark.MarkTool;
import com.evrebex.liblink.mark.view.DisplayMode;

class PenInitRunnable implements Runnable {

    private final View view;
    private final TurnPageFragment fragment;

    PenInitRunnable(TurnPageFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void run() {
        // This runs from a post on the root view, so getWidth and getHeight return laid-out sizes
        // instead of the zeros they give inside onCreateView.
        fragment.penView = new MarkController(fragment.getActivity(), view.getWidth(), view.getHeight(),
                DisplayMode.COURSEWARE);
        fragment.penView.setTool(MarkTool.LASERPEN);
    }
}
