/*
 * On click, posts RemoteKey.CLEAR_ANNOTATION on the default EventBus and then dismisses the
 * annotation popup read from the tools view's field.
 */
package com.evrebex.liblink.view.image;

import android.view.View;

import com.evrebex.liblink.event.RemoteKey;

import de.greenrobot.event.EventBus;

class ClearAnnotationClickListener implements View.OnClickListener {

    final ImageViewerToolsView toolsView;

    ClearAnnotationClickListener(ImageViewerToolsView toolsView) {
        this.toolsView = toolsView;
    }

    @Override
    public void onClick(View v) {
        EventBus.getDefault().post(RemoteKey.CLEAR_ANNOTATION);
        toolsView.annotationPopup.dismiss();
    }

}
