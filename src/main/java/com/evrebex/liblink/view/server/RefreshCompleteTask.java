/*
 * Runs after the refresh delay to hide the pull header and then have the device view recompute its
 * empty state; the listener is held only to reach that device view.
 */
package com.evrebex.liblink.view.server;

class RefreshCompleteTask implements Runnable {
    final ServerRefreshListener refreshListener;
    final ServerPullToRefreshView refreshView;

    RefreshCompleteTask(final ServerRefreshListener refreshListener, final ServerPullToRefreshView refreshView) {
        this.refreshListener = refreshListener;
        this.refreshView = refreshView;
    }

    @Override
    public void run() {
        refreshView.hideHeader();
        refreshListener.serverDeviceView.updateEmptyState();
    }
}
