package com.evrebex.liblink.link;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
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
        server = bind(() -> new ServerSocket(7991, 50, InetAddress.getByName("127.0.0.1")));
        setDaemon(true);
        start();
        // The phone's own 7991 receiver cannot bind while this holds the port, and its thread dies;
        // the app's crash handler would then stop every sender, so that death is only printed.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                e.printStackTrace();
            }
        });
    }

    /** The PC's UDP port 7990, where the phone sends its binary touch and key packets. */
    public static DatagramSocket binaryPort() throws Exception {
        DatagramSocket socket = bind(() -> new DatagramSocket(7990, InetAddress.getByName("127.0.0.1")));
        socket.setSoTimeout(5000);
        return socket;
    }

    /** The next binary packet on that port ([0][cmd][x:2 low byte first][y:2]); JSON and heartbeats are skipped. */
    public static byte[] nextBinary(DatagramSocket port) throws Exception {
        byte[] buffer = new byte[64];
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        do {
            port.receive(packet);
        } while (buffer[0] != 0 || packet.getLength() < 3);
        return Arrays.copyOf(buffer, packet.getLength());
    }

    public static byte[] packet(int cmd, int x, int y) {
        return new byte[] {0, (byte) cmd, (byte) x, (byte) (x >> 8), (byte) y, (byte) (y >> 8)};
    }

    // Frees the phone's own receivers if an earlier test started them (they let go of their ports
    // a moment later), opens the port on 127.0.0.1 and makes that the default host.
    private static <T> T bind(Callable<T> open) throws Exception {
        CommandManager.getInstance().stop();
        CommandManager.getInstance().setDefaultHost("127.0.0.1");
        return retry(open);
    }

    /** Opens a socket with this call, retrying for 2.5 s while its port is taken or not yet open. */
    public static <T> T retry(Callable<T> open) throws Exception {
        for (int i = 0; ; i++) {
            try {
                return open.call();
            } catch (IOException e) {
                if (i == 50) {
                    throw e;
                }
                Thread.sleep(50);
            }
        }
    }

    /** Runs the main looper in 100 ms steps while background threads work, until done or 250 steps (5 s or more). */
    public static void runUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    public void close() throws IOException {
        server.close();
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

    /** UDP JSON datagram: [1][json]. */
    public static byte[] udp(String json) throws Exception {
        byte[] body = json.getBytes("UTF-8");
        byte[] data = new byte[body.length + 1];
        data[0] = 1;
        System.arraycopy(body, 0, data, 1, body.length);
        return data;
    }

    /** Hands a PC reply to the phone's dispatcher, as its TCP loop does. */
    public static void reply(String json) {
        com.evrebex.liblink.model.JsonCommand command = new com.evrebex.liblink.model.JsonCommand();
        command.parseJson(json);
        command.setSourceIp("127.0.0.1");
        CommandManager.getInstance().dispatch(command);
    }

    /**
     * The PC's side of one act 12 upload the phone announced with this transmit id: a data port
     * (cmd 2), the chunks ([len:4 incl. 36-byte header][data], an empty one ends), then "all
     * there" (cmd 3) and "stored" (cmd 4). Returns the bytes received.
     */
    public static byte[] receiveUpload(String id) throws Exception {
        ServerSocket data = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        reply("{\"act\":12,\"cmd\":2,\"result\":1,\"transmitID\":\"" + id + "\",\"listeningport\":"
                + data.getLocalPort() + ",\"startposition\":0}");
        Socket socket = data.accept();
        DataInputStream in = new DataInputStream(socket.getInputStream());
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        while (true) {
            byte[] header = new byte[36];
            in.readFully(header);
            int length = (header[0] & 0xFF) | (header[1] & 0xFF) << 8 | (header[2] & 0xFF) << 16
                    | (header[3] & 0xFF) << 24;
            if (length == 36) {
                break;
            }
            byte[] payload = new byte[length - 36];
            in.readFully(payload);
            received.write(payload);
        }
        socket.close();
        data.close();
        reply("{\"act\":12,\"cmd\":3,\"transmitID\":\"" + id + "\",\"position\":" + received.size() + "}");
        reply("{\"act\":12,\"cmd\":4,\"result\":1,\"transmitID\":\"" + id + "\"}");
        return received.toByteArray();
    }
}
