/*
 * Applies one loaded page on the UI thread: it sets paging by the has-more flag, appends the
 * messages unless the page repeats the last load id, then records that id and refreshes the empty
 * view.
 */
package com.evrebex.liblink.activities;

import java.util.ArrayList;

class MessageListUpdater
    implements Runnable
{

    final MessageListListener outer;
    final boolean hasMore;
    final ArrayList messages;
    final long loadId;

    MessageListUpdater(MessageListListener messagelistlistener, boolean flag, ArrayList arraylist, long l)
    {
        outer = messagelistlistener;
        hasMore = flag;
        messages = arraylist;
        loadId = l;
    }

    @Override
    public void run()
    {
        if(outer.activity.scrollListener != null)
            outer.activity.scrollListener.setEnabled(hasMore);
        // Example: if lastLoadId is already 42 and this page reports 42, its items are skipped, so
        // a repeated page is not shown twice.
        if(!messages.isEmpty() && outer.activity.lastLoadId != loadId)
            outer.activity.adapter.addItems(messages);
        outer.activity.lastLoadId = loadId;
        outer.activity.refreshEmptyState();
    }
}
