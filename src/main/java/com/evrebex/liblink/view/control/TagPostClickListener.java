/*
 * Posts a clicked view's tag object on the EventBus as the event itself; views without a tag post
 * nothing.
 */
package com.evrebex.liblink.view.control;

import android.view.View;

import de.greenrobot.event.EventBus;

class TagPostClickListener implements View.OnClickListener {
    final RemoteScreenView owner;

    TagPostClickListener(RemoteScreenView remoteScreenView) {
        owner = remoteScreenView;
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() != null) {
            EventBus.getDefault().post(v.getTag());
        }
    }
}
