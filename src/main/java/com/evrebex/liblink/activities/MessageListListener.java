/*
 * Receives loaded message pages from MessagesManager and hands them to MessageListUpdater through
 * runOnUiThread, so the adapter and views are only changed on the UI thread.
 */
package com.evrebex.liblink.activities;

import java.util.ArrayList;

import com.evrebex.liblink.manager.MessagesManager;
import com.evrebex.liblink.model.ChatMessage;

class MessageListListener
    implements MessagesManager.MessagesLoadedListener
{

    final AbstractMessagesActivity activity;

    MessageListListener(AbstractMessagesActivity abstractmessagesactivity)
    {
        activity = abstractmessagesactivity;
    }

    @Override
    public void onMessagesLoaded(ArrayList<ChatMessage> arraylist, long l, boolean flag)
    {
        activity.runOnUiThread(new MessageListUpdater(this, flag, arraylist, l));
    }
}
