/*
 * Forwards a tap on a message row to the holder's click listener with the holder's current
 * position. It does nothing while no listener has been bound.
 */
package com.evrebex.liblink.adapter;

import android.view.View;

class MessageClickListener implements View.OnClickListener {
    final MessageAdapter.MessageViewHolder holder;

    MessageClickListener(MessageAdapter.MessageViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (this.holder.clickListener != null) {
            this.holder.clickListener.onItemClick(v, this.holder.getPosition());
        }
    }
}
