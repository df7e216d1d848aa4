/*
 * Cancels the owning CommDialog when its cancel button is tapped, so any cancel listener set on
 * the dialog runs.
 */
package com.evrebex.liblink.widget;

import android.view.View;

class CommDialogCancelListener implements View.OnClickListener {
    final CommDialog dialog;

    CommDialogCancelListener(final CommDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.cancel();
    }
}
