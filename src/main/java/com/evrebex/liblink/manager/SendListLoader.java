/*
 * Background thread that replaces the manager's send list with the records stored for a path under
 * the send suffix, then asks FileTransferManager to resume that path.
 */
package com.evrebex.liblink.manager;

import com.evrebex.liblink.database.LinkDatabase;

class SendListLoader extends Thread {

    final FileTransferManager2 manager;
    final String path;

    SendListLoader(FileTransferManager2 manager, String path) {
        this.manager = manager;
        this.path = path;
    }

    @Override
    public void run() {
        manager.sendTasks = LinkDatabase.getInstance().loadTransmitInfos(path,
                ":sendfile");
        FileTransferManager.getInstance().resumeTransfer(path);
    }

}
