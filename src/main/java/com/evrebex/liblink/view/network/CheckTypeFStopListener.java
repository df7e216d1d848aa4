/*
 * Callback run when the stop transform on CheckTypeFNetworkView ends. It only re-enables the check
 * button and leaves its text and spinner untouched.
 */
package com.evrebex.liblink.view.network;

import com.evrebex.liblink.manager.TransformAnimatorHelper;

class CheckTypeFStopListener implements TransformAnimatorHelper.OnTransformEndListener {

    final CheckTypeFNetworkView view;

    CheckTypeFStopListener(CheckTypeFNetworkView view) {
        this.view = view;
    }

    @Override
    public void onEnd() {
        view.checkButton.setEnabled(true);
    }
}
