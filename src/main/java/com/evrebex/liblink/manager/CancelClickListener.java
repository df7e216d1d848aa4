/*
 * Forwards a click to handleReconnectCancel with the stored access-point flag first and false
 * second; showReconnectDialog attaches it as the dialog's confirm listener.
 */
package com.evrebex.liblink.manager;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final HeartBeatManager manager;
    final boolean accessPointFailure;

    CancelClickListener(HeartBeatManager manager, boolean accessPointFailure) {
        this.manager = manager;
        this.accessPointFailure = accessPointFailure;
    }

    public void onClick(View view) {
        this.manager.handleReconnectCancel(accessPointFailure, false);
    }
}
