/*
 * Timer task that walks the running Futures: a cancelled one is restarted through resumeTransfer
 * with the path recovered by cutting its key suffix, and a finished one has its key state cleared.
 */
package com.evrebex.liblink.manager;

import java.util.TimerTask;
import java.util.concurrent.Future;

class TransferStatusTask extends TimerTask {

    final FileTransferManager2 manager;

    TransferStatusTask(FileTransferManager2 manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        for (String key : manager.futureMap.keySet()) {
            Future future = manager.futureMap.get(key);
            if (future.isCancelled()) {
                // Keys without the send suffix are treated as retrieve keys; "/a.mp4:sendfile"
                // gives "/a.mp4" as a send.
                if (key.endsWith(":sendfile")) {
                    manager.resumeTransfer(
                            key.substring(0, key.length() - ":sendfile".length()), false);
                } else {
                    manager.resumeTransfer(
                            key.substring(0, key.length() - ":retrievefile".length()), true);
                }
            } else if (future.isDone()) {
                manager.clearTransmitState(key);
            }
        }
    }

}
