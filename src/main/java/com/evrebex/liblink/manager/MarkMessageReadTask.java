/*
 * Runnable that asks LinkDatabase to mark one message, by id, as read;
 * MessagesManager.markMessageRead queues it on BackgroundExecutor.
 */
package com.evrebex.liblink.manager;

import com.evrebex.liblink.database.LinkDatabase;

class MarkMessageReadTask implements Runnable {
    final long messageId;
    final MessagesManager owner;

    MarkMessageReadTask(MessagesManager mgr, long messageId) {
        this.owner = mgr;
        this.messageId = messageId;
    }

    @Override
    public void run() {
        LinkDatabase.getInstance().markMessageRead(this.messageId);
    }
}
