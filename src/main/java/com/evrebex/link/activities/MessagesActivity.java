/*
 * Supplies the message list with the detail screen to open, so tapping a message starts
 * MessageDetailActivity.
 */
package com.evrebex.link.activities;

import android.content.Intent;

import com.evrebex.liblink.activities.AbstractMessagesActivity;

public class MessagesActivity extends AbstractMessagesActivity {
    @Override
    protected Intent createDetailIntent() {
        return new Intent(this, MessageDetailActivity.class);
    }
}
