/*
 * Listens for taps on the overview cover. Every tap posts HIDE on EventBus, but
 * AnnotationToolsView.hideCover is called only while the overview list is showing.
 */
package com.evrebex.liblink.mark.view;

import android.view.View;

import de.greenrobot.event.EventBus;

class HideOnClickListener implements View.OnClickListener {

    final AnnotationToolsView toolsView;

    HideOnClickListener(AnnotationToolsView toolsView) {
        this.toolsView = toolsView;
    }

    @Override
    public void onClick(View v) {
        EventBus.getDefault().post(AnnotationToolsView.ToolAction.HIDE);
        if (this.toolsView.overviewList != null && this.toolsView.overviewList.isOverviewShowing()) {
            this.toolsView.hideCover();
        }
    }
}
