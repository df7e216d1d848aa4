/*
 * Marks a message as read in the list adapter when a read broadcast carries its id; without the
 * WEB_LOAD_ID extra the id falls back to -1 and the broadcast is ignored.
 */
package com.evrebex.liblink.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ReadMessageReceiver extends BroadcastReceiver
{

    final AbstractMessagesActivity activity;

    ReadMessageReceiver(AbstractMessagesActivity abstractmessagesactivity)
    {
        super();
        activity = abstractmessagesactivity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        long l = intent.getLongExtra("WEB_LOAD_ID", -1L);
        if(l != -1L)
            activity.adapter.markRead(l);
    }
}
