/*
 * Runnable that stops the spinning of the check button on the CheckTypeFNetworkView it holds.
 */
package com.evrebex.liblink.view.network;

class CheckTypeFButtonRunnable implements Runnable {

    final CheckTypeFNetworkView view;

    CheckTypeFButtonRunnable(CheckTypeFNetworkView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.checkButton.stopSpinning();

    }
}
