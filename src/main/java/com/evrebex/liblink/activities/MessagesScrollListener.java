/*
 * Links the generic endless-scroll logic to the messages screen; each request for more loads the
 * page after lastLoadId.
 */
package com.evrebex.liblink.activities;

import android.support.v7.widget.LinearLayoutManager;

class MessagesScrollListener extends AbstractMessagesActivity.EndlessScrollListener
{

    final AbstractMessagesActivity activity;

    MessagesScrollListener(AbstractMessagesActivity abstractmessagesactivity, LinearLayoutManager linearlayoutmanager)
    {
        // The qualified super call supplies the enclosing activity that the inner class
        // EndlessScrollListener needs.
        abstractmessagesactivity.super(linearlayoutmanager);
        activity = abstractmessagesactivity;
    }

    @Override
    public void onLoadMore()
    {
        activity.loadMessages();
    }
}
