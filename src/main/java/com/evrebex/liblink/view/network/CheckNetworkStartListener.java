/*
 * Callback run when a forward transform on CheckNetworkView ends. It marks the view as checking,
 * re-enables the button as a spinning stop control, hides the start info and then starts the
 * checks.
 */
package com.evrebex.liblink.view.network;

import android.view.View;

import com.evrebex.liblink.R;
import com.evrebex.liblink.manager.TransformAnimatorHelper;

class CheckNetworkStartListener implements TransformAnimatorHelper.OnTransformEndListener {

    final CheckNetworkView view;

    CheckNetworkStartListener(CheckNetworkView view) {
        this.view = view;
    }

    @Override
    public void onEnd() {
        view.checking = true;
        view.checkButton.setEnabled(true);
        view.checkButton.setText(R.string.stop_check);
        view.checkButton.startSpinning();
        view.startInfoContainer.setVisibility(View.GONE);
        view.runChecks();
    }
}
