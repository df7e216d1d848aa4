/*
 * Routes a tap on the messages title bar's back button to the activity's normal back handling, the
 * same as the system back key.
 */
package com.evrebex.liblink.activities;

import android.view.View;

class BackClickListener
    implements android.view.View.OnClickListener
{

    final AbstractMessagesActivity activity;

    BackClickListener(AbstractMessagesActivity abstractmessagesactivity)
    {
        activity = abstractmessagesactivity;
    }

    @Override
    public void onClick(View view)
    {
        activity.onBackPressed();
    }
}
