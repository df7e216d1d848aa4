/*
 * On its own thread, replaces the saved transfer list for key: copies each of the owner's
 * sendTasks whose state is not 1, deletes the stored rows for key, then saves the copy.
 */
package com.evrebex.liblink.manager;

import com.evrebex.liblink.database.LinkDatabase;
import com.evrebex.liblink.model.FileRecord;

import java.util.ArrayList;

class ListSyncThread extends Thread {
    final FileTransferManager2 owner;
    final String key;

    ListSyncThread(FileTransferManager2 owner, String key) {
        this.owner = owner;
        this.key = key;
    }

    public void run() {
        ArrayList<FileRecord> targetArray = new ArrayList<FileRecord>();
        for (FileRecord file : this.owner.sendTasks) {
            if (1 != file.state) {
                targetArray.add(file);
            }
        }
        LinkDatabase.getInstance().deleteTransmitInfos(this.key);
        LinkDatabase.getInstance().saveTransmitInfos(targetArray, this.key);
        super.run();
    }
}
