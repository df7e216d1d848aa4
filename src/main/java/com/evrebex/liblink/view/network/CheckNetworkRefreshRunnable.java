/*
 * Runnable that, when run, resets the CheckNetworkView it holds; it keeps no other state.
 */
package com.evrebex.liblink.view.network;

class CheckNetworkRefreshRunnable implements Runnable {

    final CheckNetworkView view;

    CheckNetworkRefreshRunnable(CheckNetworkView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.reset();
    }
}
