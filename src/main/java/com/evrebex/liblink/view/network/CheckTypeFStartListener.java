/*
 * Callback run when the start transform on CheckTypeFNetworkView ends. It turns the button into an
 * enabled, spinning stop control, hides the info container, then starts the view's checker.
 */
package com.evrebex.liblink.view.network;

import android.view.View;

import com.evrebex.liblink.R;
import com.evrebex.liblink.manager.TransformAnimatorHelper;

class CheckTypeFStartListener implements TransformAnimatorHelper.OnTransformEndListener {

    final CheckTypeFNetworkView view;

    CheckTypeFStartListener(CheckTypeFNetworkView view) {
        this.view = view;
    }

    @Override
    public void onEnd() {
        view.checkButton.setEnabled(true);
        view.checkButton.setText(R.string.stop_check);
        view.checkButton.startSpinning();
        view.infoContainer.setVisibility(View.GONE);
        // Only pass the typed address when the checker expects one
        if (view.checker.isFinished()) {
            view.checker.startTest(view.ipInput.getText().toString());
        } else {
            view.checker.startTest(null);
        }
    }
}
