/*
 * Drives NotificationHintView's badge from broadcasts. A new-message action shows it. A
 * read-message action hides it only when the FROM_NOTIFICATION extra is true. Any other action is
 * ignored.
 */
package com.evrebex.liblink.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MessageReceiver extends BroadcastReceiver {
	final NotificationHintView owner;

	MessageReceiver(NotificationHintView owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.evrebex.link.ACTION_READ_MESSAGE".equals(action)) {
			boolean fromNotification = intent.getBooleanExtra("FROM_NOTIFICATION", false);
			if (fromNotification) {
				owner.setHintCount(0);
			}
		} else if ("com.evrebex.link.ACTION_NEW_MESSAGE".equals(action)) {
			owner.setHintCount(1);
		}
	}
}
