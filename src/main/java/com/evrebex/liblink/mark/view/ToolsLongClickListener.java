package com.evrebex.liblink.mark.view;

import android.view.View;

import com.evrebex.liblink.RemoteControlBaseApplication;

/**
 * Long-click listener on tools. Shows the clear popup unless the server
 * version is low.
 */
class ToolsLongClickListener implements View.OnLongClickListener {
    final AnnotationToolsView toolsView;

    ToolsLongClickListener(AnnotationToolsView toolsView) {
        this.toolsView = toolsView;
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves the long click unconsumed, so the view's own long-click handling
        // and any click that follows still run.
        if (!RemoteControlBaseApplication.sIsLowServerVersionLowerThan30D) {
            toolsView.showClearPopup();
        }
        return false;
    }
}
