/*
 * Callback run when a rollback on CheckNetworkView ends. It clears the checking flag, re-enables
 * the button as a start control, hides the checking info and resets the view.
 */
package com.evrebex.liblink.view.network;

import android.view.View;

import com.evrebex.liblink.R;
import com.evrebex.liblink.manager.TransformAnimatorHelper;

class CheckNetworkStopListener implements TransformAnimatorHelper.OnTransformEndListener {

    final CheckNetworkView view;

    CheckNetworkStopListener(CheckNetworkView view) {
        this.view = view;
    }

    @Override
    public void onEnd() {
        view.checking = false;
        view.checkButton.setEnabled(true);
        view.checkButton.setText(R.string.start_check);
        view.checkingInfoContainer.setVisibility(View.GONE);
        view.reset();
    }
}
