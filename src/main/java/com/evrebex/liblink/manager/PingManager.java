/*
 * Runs the system ping command on a PingThread and reports each reply's round-trip time, in whole
 * milliseconds, to a single PingListener. A watchdog message 801 on a main-looper
 * PingTimeoutHandler is re-armed for 1.5 s before the process starts and after every output line.
 * Longer silence therefore raises onTimeout on the main thread, while replies arrive on the ping
 * thread. Each start calls stopPing first, ending the previous process and thread.
 */
package com.evrebex.liblink.manager;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class PingManager {

	private Thread pingThread;
	private Process pingProcess;
	private boolean pinging;
	PingListener listener;
	Handler timeoutHandler = new PingTimeoutHandler(this,
			Looper.getMainLooper());
	private static PingManager instance;

	private PingManager() {
	}

	public static PingManager getInstance() {
		if (instance == null) {
			synchronized (PingManager.class) {
				if (instance == null) {
					instance = new PingManager();
				}
			}

		}
		return instance;
	}

	public void setListener(PingListener listener) {
		this.listener = listener;
	}

	public void startPing(String ip) {
		startPingCount(ip, -1);
	}

	public void startPingCount(String ip, int count) {
		stopPing();
		pingThread = new PingThread(this, ip, count);
		pingThread.start();
	}

	final void runPing(String ip, int count) {
		Log.e("test", "ping: " + ip);
		String cmd = "";
		// A negative count, as from startPing, pings until stopped; otherwise -c caps the
		// requests, and -W 1 allows one second per reply.
		if (count < 0) {
			cmd = "ping -W 1 " + ip;
		} else {
			cmd = "ping -W 1 -c " + count + " " + ip;
		}

		Log.e("test", "exec: " + cmd);
		try {
			pinging = true;
			// timeout
			timeoutHandler.removeMessages(801);
			timeoutHandler.sendEmptyMessageDelayed(801, 1500L);

			pingProcess = Runtime.getRuntime().exec(cmd);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					pingProcess.getInputStream()));
			String line;
			// The first output line is the command's header, not a reply.
			boolean skip = true;
			while ((line = reader.readLine()) != null) {
				if (!pinging) {
					break;
				}
				// timeout
				timeoutHandler.removeMessages(801);
				timeoutHandler.sendEmptyMessageDelayed(801, 1500L);

				if (skip) {
					// 跳过一条结果
					skip = false;
					continue;
				}
				Log.e("test", "read: " + line);

				if (listener == null) {
					return;
				}
				// Example: "64 bytes from host: icmp_seq=1 ttl=64 time=12.7 ms" yields "12.7 ",
				// which becomes 12.7 and is reported as 12; a line without time= is reported as a
				// timeout.
				if (line.contains("time=")) {
					int d = line.indexOf("time=");
					int a = line.indexOf("ms");
					String delay = line.substring(d + 5, a);
					float time = Float.valueOf(delay.replace(" ", ""));
					listener.onPingResult((int) time);
				} else {
					listener.onTimeout();
				}
			}
			pingProcess.waitFor();

		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {

			e.printStackTrace();
		}
	}

	public void stopPing() {
		timeoutHandler.removeMessages(801);
		pinging = false;
		if (pingProcess != null) {
			pingProcess.destroy();
			pingProcess = null;
		}

		if (pingThread != null) {
			pingThread.interrupt();
			pingThread = null;
		}

	}

	public static interface PingListener {
		// 超时
		public void onTimeout();

		public void onPingResult(int delay);
	}
}
