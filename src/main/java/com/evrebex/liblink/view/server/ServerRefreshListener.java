/*
 * Starts a device refresh when the server list is pulled: it resets the device list at once and
 * schedules RefreshCompleteTask to close the header 600 ms later.
 */
package com.evrebex.liblink.view.server;

import android.os.Handler;

class ServerRefreshListener implements ServerPullToRefreshView.RefreshListener {
    final ServerDeviceView serverDeviceView;

    ServerRefreshListener(final ServerDeviceView serverDeviceView) {
        this.serverDeviceView = serverDeviceView;
    }

    @Override
    public void onRefresh(final ServerPullToRefreshView refreshView) {
        serverDeviceView.resetDevices();
        // The no-argument Handler binds to the calling thread's Looper, so onRefresh must be
        // called on a Looper thread such as the UI thread.
        final Handler handler = new Handler();
        handler.postDelayed(new RefreshCompleteTask(this, refreshView), 600L);
    }
}
