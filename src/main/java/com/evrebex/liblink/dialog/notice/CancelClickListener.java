/*
 * Click handler that cancels its dialog, so any cancel listener on that dialog runs before it is
 * dismissed.
 */
package com.evrebex.liblink.dialog.notice;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final ConnectFailedDialog dialog;

    CancelClickListener(ConnectFailedDialog connectFailedDialog) {
        this.dialog = connectFailedDialog;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        this.dialog.cancel();
    }
}
