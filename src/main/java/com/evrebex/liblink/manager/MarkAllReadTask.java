/*
 * Runnable that asks LinkDatabase to mark all messages read; MessagesManager.markAllRead queues it
 * on BackgroundExecutor.
 */
package com.evrebex.liblink.manager;

import com.evrebex.liblink.database.LinkDatabase;

class MarkAllReadTask implements Runnable {
    final MessagesManager owner;

    MarkAllReadTask(MessagesManager mgr) {
        this.owner = mgr;
    }

    @Override
    public void run() {
        LinkDatabase db = LinkDatabase.getInstance();
        db.markAllRead();
    }
}
