/*
 * Main-looper watchdog for PingManager: when message 801 comes due with a listener set, it reports
 * onTimeout and re-arms itself, repeating every 1.5 s until a ping output line or stopPing removes
 * it.
 */
package com.evrebex.liblink.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class PingTimeoutHandler extends Handler {
	final PingManager owner;

	PingTimeoutHandler(PingManager pingManager, Looper looper) {
		super(looper);
		owner = pingManager;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 801 && owner.listener != null) {
			owner.listener.onTimeout();

			// 重新发送消息
			owner.timeoutHandler.removeMessages(801);
			owner.timeoutHandler.sendEmptyMessageDelayed(801, 1500L);
		}
	}
}
