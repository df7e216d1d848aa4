/*
 * Removes the row captured at long-press time, closes the confirm dialog and then rechecks whether
 * the list has become empty.
 */
package com.evrebex.liblink.activities;

import android.view.View;

class DeleteItemClickListener
    implements android.view.View.OnClickListener
{

    final AbstractMessagesActivity activity;
    final int position;

    DeleteItemClickListener(AbstractMessagesActivity abstractmessagesactivity, int i)
    {
        activity = abstractmessagesactivity;
        position = i;
    }

    @Override
    public void onClick(View view)
    {
        activity.adapter.removeItem(position);
        activity.deleteDialog.dismiss();
        activity.refreshEmptyState();
    }
}
