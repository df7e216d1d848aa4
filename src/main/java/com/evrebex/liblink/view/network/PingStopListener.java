/*
 * Callback run when the rollback in PingNetworkView ends. It re-enables the button that stopCheck
 * disabled and hides the checking info container.
 */
package com.evrebex.liblink.view.network;

import android.view.View;

import com.evrebex.liblink.manager.TransformAnimatorHelper;

class PingStopListener implements TransformAnimatorHelper.OnTransformEndListener {

    final PingNetworkView view;

    PingStopListener(PingNetworkView view) {
        this.view = view;
    }

    @Override
    public void onEnd() {
        view.startButton.setEnabled(true);
        view.checkingInfoContainer.setVisibility(View.GONE);
    }
}
