/*
 * Runnable that posts NetworkEvent.SHOW_NETWORK_RESULT on the default EventBus, but only when the
 * CheckNetworkView's idle flag is false at the moment it runs.
 */
package com.evrebex.liblink.view.network;

import de.greenrobot.event.EventBus;

import com.evrebex.liblink.event.NetworkEvent;

class ShowNetworkResultRunnable implements Runnable {

    final CheckNetworkView view;

    ShowNetworkResultRunnable(CheckNetworkView view) {
        this.view = view;
    }

    @Override
    public void run() {
        if (!view.idle) {
            EventBus.getDefault().post(NetworkEvent.SHOW_NETWORK_RESULT);
        }
    }
}
