/*
 * A long press opens the tools view's annotation popup unless the old-server flag is set;
 * returning false leaves the long press unconsumed, so the normal click may still fire.
 */
package com.evrebex.liblink.view.image;

import android.view.View;

import com.evrebex.liblink.RemoteControlBaseApplication;

class ToolsLongClickListener implements View.OnLongClickListener {

    final ImageViewerToolsView toolsView;

    ToolsLongClickListener(ImageViewerToolsView toolsView) {
        this.toolsView = toolsView;
    }

    @Override
    public boolean onLongClick(View v) {
        if (!RemoteControlBaseApplication.sIsLowServerVersionLowerThan30D) {
            toolsView.showAnnotationPopup();
        }
        return false;
    }

}
