/*
 * Posts nothing itself; when a message whose what is 0x123 arrives, it sets the owner's clickCount
 * to zero, which ends a logo tap sequence.
 */
package com.evrebex.liblink.ui;

import android.os.Handler;
import android.os.Message;

class AboutHandler extends Handler {
    final AboutFragment owner;

    AboutHandler(AboutFragment owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0x123) {
            owner.clickCount = 0;
        }
    }
}
