/*
 * Finishes the hosting activity when clicked; the owner's context must be an Activity, or the cast
 * throws.
 */
package com.evrebex.liblink.view.control;

import android.app.Activity;
import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final RemoteScreenView owner;

    CloseClickListener(RemoteScreenView remoteScreenView) {
        owner = remoteScreenView;
    }

    @Override
    public void onClick(View v) {
        ((Activity) owner.context).finish();
    }
}
