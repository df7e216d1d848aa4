/*
 * Runnable that writes one message's status to LinkDatabase as its notify id;
 * MessagesManager.updateMessageStatus queues it after recording the same status in its own map.
 */
package com.evrebex.liblink.manager;

import com.evrebex.liblink.database.LinkDatabase;

class UpdateMessageStatusTask implements Runnable {
    final long messageId;
    final int status;
    final MessagesManager owner;

    UpdateMessageStatusTask(MessagesManager mgr, long messageId, int status) {
        this.owner = mgr;
        this.messageId = messageId;
        this.status = status;
    }

    @Override
    public void run() {
        LinkDatabase.getInstance().updateNotifyId(this.messageId, this.status);
    }
}
