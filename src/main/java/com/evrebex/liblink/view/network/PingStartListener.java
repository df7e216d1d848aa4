/*
 * Callback run when the forward transform in PingNetworkView ends. It re-enables the button that
 * startCheck disabled, turns it into a spinning stop control and hides the start info.
 */
package com.evrebex.liblink.view.network;

import android.view.View;

import com.evrebex.liblink.R;
import com.evrebex.liblink.manager.TransformAnimatorHelper;

class PingStartListener implements TransformAnimatorHelper.OnTransformEndListener {

    final PingNetworkView view;

    PingStartListener(PingNetworkView view) {
        this.view = view;
    }

    @Override
    public void onEnd() {
        view.startButton.setEnabled(true);
        view.startButton.setText(R.string.stop_check);
        view.startButton.startSpinning();
        view.startInfoContainer.setVisibility(View.GONE);
    }
}
