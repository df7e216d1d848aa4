/*
 * Runnable that asks LinkDatabase to delete one message by id; MessagesManager.deleteMessage
 * queues it on BackgroundExecutor.
 */
package com.evrebex.liblink.manager;

import com.evrebex.liblink.database.LinkDatabase;

class DeleteMessageTask implements Runnable {
    final long messageId;
    final MessagesManager owner;

    DeleteMessageTask(MessagesManager mgr, long messageId) {
        this.owner = mgr;
        this.messageId = messageId;
    }

    @Override
    public void run() {
        LinkDatabase.getInstance().deleteMessage(this.messageId);
    }
}
