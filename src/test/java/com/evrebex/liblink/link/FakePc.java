package com.evrebex.liblink.link;

import org.json.JSONObject;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Test side of the PC: takes the phone's TCP commands on 127.0.0.1:7991 (one frame per
 * connection, [len:2][type:1][json]) and makes it the default host. Run tests in their own
 * network namespace so the port is free.
 */
public class FakePc extends Thread {
    private final ServerSocket server;
    private final BlockingQueue<JSONObject> received = new LinkedBlockingQueue<JSONObject>();

    public FakePc() throws Exception {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        server = new ServerSocket(7991, 50, loopback);
        setDaemon(true);
        start();
        CommandManager.getInstance().setDefaultHost(loopback.getHostAddress());
        // The phone's own 7991 receiver cannot bind while this holds the port, and its thread dies;
        // the app's crash handler would then stop every sender, so that death is only printed.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void run() {
        while (true) {
            try {
                Socket socket = server.accept();
                DataInputStream in = new DataInputStream(socket.getInputStream());
                byte[] head = new byte[2];
                in.readFully(head);
                int length = (head[0] & 0xFF) | (head[1] & 0xFF) << 8;
                byte[] rest = new byte[length - 2];
                in.readFully(rest);
                socket.close();
                if (rest[0] == 1) {
                    received.add(new JSONObject(new String(rest, 1, rest.length - 1, "UTF-8")));
                }
            } catch (Exception e) {
                return;
            }
        }
    }

    /** The next command with this act and cmd, skipping others; null after 5 s. */
    public JSONObject next(int act, int cmd) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            JSONObject json = received.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
            if (json == null) {
                return null;
            }
            if (json.optInt("act", -1) == act && json.optInt("cmd", -1) == cmd) {
                return json;
            }
        }
    }

    /** Hands a PC reply to the phone's dispatcher, as its TCP loop does. */
    public static void reply(String json) {
        com.evrebex.liblink.model.JsonCommand command = new com.evrebex.liblink.model.JsonCommand();
        command.parseJson(json);
        command.setJson("127.0.0.1");
        CommandManager.getInstance().dispatch(command);
    }
}
