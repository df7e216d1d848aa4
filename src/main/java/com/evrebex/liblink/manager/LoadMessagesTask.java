/*
 * Loads one page of at most ten messages from LinkDatabase, starting at a cursor. It reports the
 * page, the next cursor and whether more may follow to an optional listener, on whichever thread
 * runs it.
 */
package com.evrebex.liblink.manager;

import com.evrebex.liblink.database.LinkDatabase;
import com.evrebex.liblink.model.ChatMessage;

import java.util.ArrayList;

class LoadMessagesTask implements Runnable {
    final MessagesManager.MessagesLoadedListener callback;
    final long cursor;
    final MessagesManager owner;

    LoadMessagesTask(MessagesManager mgr, long initialTs,
                     MessagesManager.MessagesLoadedListener listener) {
        this.owner = mgr;
        this.cursor = initialTs;
        this.callback = listener;
    }

    @Override
    public void run() {
        LinkDatabase db = LinkDatabase.getInstance();
        ArrayList<ChatMessage> results = db.loadMessages(this.cursor, 10);
        long nextTs = this.cursor;

        if(!results.isEmpty()) {
            // The next cursor is the msgId of the last row; an empty page keeps the old cursor,
            // and hasMore is true only when exactly ten rows came back.
            nextTs = results.get(results.size() - 1).getMsgId();
        }

        if(this.callback != null) {
            this.callback.onMessagesLoaded(results, nextTs, results.size() == 10);
        }
    }
}
