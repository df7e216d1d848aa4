/*
 * Adds the owner's spread help indicator to its float container when run; onReady posts it.
 */
package com.evrebex.liblink.view.control;

class AddSpreadViewTask implements Runnable {
    final RemoteScreenView owner;

    AddSpreadViewTask(RemoteScreenView remoteScreenView) {
        owner = remoteScreenView;
    }

    @Override
    public void run() {
        owner.floatViewContainer.addView(owner.spreadIndicator);
    }

}
