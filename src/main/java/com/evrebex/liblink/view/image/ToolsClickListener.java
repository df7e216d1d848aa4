/*
 * Any click on the view it is attached to hides the tools view's insert indicator, whatever that
 * view is.
 */
package com.evrebex.liblink.view.image;

import android.view.View;

class ToolsClickListener implements View.OnClickListener {

    final ImageViewerToolsView toolsView;

    ToolsClickListener(ImageViewerToolsView toolsView) {
        this.toolsView = toolsView;
    }

    @Override
    public void onClick(View v) {
        toolsView.hideInsertIntoEnIndicator();
    }

}
