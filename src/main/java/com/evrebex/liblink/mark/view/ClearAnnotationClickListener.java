package com.evrebex.liblink.mark.view;

import android.view.View;

import com.evrebex.liblink.event.PresentationCommand;

import de.greenrobot.event.EventBus;

/**
 * Click listener that posts the clear-annotation command, then hides the
 * clear popup.
 */
class ClearAnnotationClickListener implements View.OnClickListener {
    final AnnotationToolsView toolsView;

    ClearAnnotationClickListener(AnnotationToolsView toolsView) {
        this.toolsView = toolsView;
    }

    @Override
    public void onClick(View v) {
        // The command is posted before the popup is hidden, so subscribers such as MarkBaseView
        // clear the annotations even if hiding fails.
        EventBus.getDefault().post(PresentationCommand.CLEAR_ANNOTATION);
        toolsView.clearPopup.dismiss();
    }
}
