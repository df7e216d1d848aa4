/*
 * Places the courseware overview list in the tools view as a right-aligned, full-height panel that
 * starts hidden. A cover RelativeLayout is created on the tools view on first use. Layout params
 * are built from the list's fixed width and moved below the top bar while that bar is visible. The
 * cover then goes in at child index 1, with the list inside it.
 */
package com.evrebex.liblink.mark.view;

import android.view.View;
import android.widget.RelativeLayout;

import com.evrebex.liblink.R;
import com.evrebex.liblink.view.courseware.listview.PPTOverviewListView;

/**
 * Initialize overview layout.
 */
class OverviewLayoutRunnable implements Runnable {
    final AnnotationToolsView toolsView;
    final PPTOverviewListView overviewList;

    OverviewLayoutRunnable(AnnotationToolsView toolsView, PPTOverviewListView overviewList) {
        this.toolsView = toolsView;
        this.overviewList = overviewList;
    }

    @Override
    public void run() {
        // The cover is created only once and reused on later runs.
        if (toolsView.coverLayout == null) {
            toolsView.coverLayout = new RelativeLayout(toolsView.context);
            toolsView.coverLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }

        // Params are rebuilt on each run and stored on the tools view; the top margin equals the
        // tools bar height only while the top bar is visible, so the list does not sit under it.
        toolsView.overviewParams = new RelativeLayout.LayoutParams(overviewList.getFixedWidth(),
                RelativeLayout.LayoutParams.MATCH_PARENT);
        toolsView.overviewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        toolsView.overviewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        toolsView.overviewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        if (toolsView.topBar.getVisibility() == View.VISIBLE) {
            toolsView.overviewParams.setMargins(0, toolsView.getResources().getDimensionPixelSize(
                    R.dimen.link_image_viewer_tools_bar_height), 0, 0);
        }

        overviewList.setLayoutParams(toolsView.overviewParams);
        overviewList.setVisibility(View.GONE);

        // addView throws IllegalStateException when the child already has a parent, for example on
        // a second run; the exception is caught and printed.
        try {
            toolsView.addView(toolsView.coverLayout, 1);
            toolsView.coverLayout.addView(overviewList);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
