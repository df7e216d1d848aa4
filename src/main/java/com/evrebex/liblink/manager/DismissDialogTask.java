/*
 * Posted to the manager's handler, dismisses the reconnect dialog if it is showing and clears the
 * field under the manager's monitor; a dialog that exists but is hidden stays referenced.
 */
package com.evrebex.liblink.manager;

class DismissDialogTask implements Runnable {
    final HeartBeatManager manager;

    DismissDialogTask(HeartBeatManager manager) {
        this.manager = manager;
    }

    public void run() {
        synchronized (this.manager) {
            if (this.manager.reconnectDialog == null) {
                return;
            }
            if (this.manager.reconnectDialog.isShowing()) {
                try {
                    this.manager.reconnectDialog.dismiss();
                } catch (IllegalArgumentException exception) {
                    exception.printStackTrace();
                }
                this.manager.reconnectDialog = null;
            }
        }
    }
}
