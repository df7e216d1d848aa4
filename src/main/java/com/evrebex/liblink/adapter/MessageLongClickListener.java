package com.evrebex.liblink.adapter;

import android.view.View;

/**
 * Forwards a long click with the holder's current position.
 */
class MessageLongClickListener implements View.OnLongClickListener {
    final MessageAdapter.MessageViewHolder holder;

    MessageLongClickListener(MessageAdapter.MessageViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public boolean onLongClick(View v) {
        if (this.holder.longClickListener != null) {
            this.holder.longClickListener.onItemLongClick(v, this.holder.getPosition());
            return true;
        }
        // Returning false when no listener is set leaves the long press unconsumed, so a normal
        // click can still fire afterward.
        return false;
    }
}
