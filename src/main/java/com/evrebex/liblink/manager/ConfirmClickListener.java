/*
 * Forwards a click to handleReconnectCancel with the stored access-point flag first and true
 * second; showReconnectDialog attaches it as the dialog's cancel listener.
 */
package com.evrebex.liblink.manager;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {
    final HeartBeatManager manager;
    final boolean accessPointFailure;

    ConfirmClickListener(HeartBeatManager manager, boolean accessPointFailure) {
        this.manager = manager;
        this.accessPointFailure = accessPointFailure;
    }

    public void onClick(View view) {
        this.manager.handleReconnectCancel(accessPointFailure, true);
    }
}
