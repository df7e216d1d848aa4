/*
 * Shows the clear-confirmation popup when the undo button is long-pressed, but only for servers
 * that are not low-version.
 */
package com.evrebex.liblink.view.control;

import android.view.View;

import com.evrebex.liblink.R;

class ClearLongClickListener implements View.OnLongClickListener {
    final RemoteScreenView owner;

    ClearLongClickListener(RemoteScreenView remoteScreenView) {
        owner = remoteScreenView;
    }

    @Override
    public boolean onLongClick(View v) {
        if (!owner.isLowServerVersion()) {
            owner.showClearTip(R.string.link_annocation_clear_confirm,
                    new ClearConfirmClickListener(this));
        }
        // Returning false leaves the long click unconsumed, so the view's normal click handling
        // still follows.
        return false;
    }
}
