/*
 * Runs PingManager.runPing off the caller's thread, so the blocking read of ping output does not
 * block startPing.
 */
package com.evrebex.liblink.manager;

class PingThread extends Thread {
	final PingManager owner;
	final String host;
	final int count;

	PingThread(PingManager pingManager, String host, int count) {
		owner = pingManager;
		this.host = host;
		this.count = count;
	}

	@Override
	public void run() {
		owner.runPing(host, count);
	}
}
