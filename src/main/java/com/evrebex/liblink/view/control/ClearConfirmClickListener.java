/*
 * Confirms the clear-annotation popup: it posts CLEAR_ANNOTATION on the EventBus, then dismisses
 * the popup through the long-click listener's owner.
 */
package com.evrebex.liblink.view.control;

import android.view.View;

import com.evrebex.liblink.event.NavigationKey;

import de.greenrobot.event.EventBus;

class ClearConfirmClickListener implements View.OnClickListener {
    final ClearLongClickListener owner;

    ClearConfirmClickListener(ClearLongClickListener clearLongClickListener) {
        owner = clearLongClickListener;
    }

    @Override
    public void onClick(View v) {
        // RemoteScreenView's NavigationKey handler receives this and resets the layer, notifies
        // the manager and clears the draw view.
        EventBus.getDefault().post(NavigationKey.CLEAR_ANNOTATION);
        owner.owner.annotationPopup.dismiss();
    }
}
