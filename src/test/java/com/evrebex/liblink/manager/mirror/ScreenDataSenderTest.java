package com.evrebex.liblink.manager.mirror;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.evrebex.liblink.link.CommandManager;
import com.evrebex.liblink.model.JsonCommand;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

@RunWith(RobolectricTestRunner.class)
public class ScreenDataSenderTest {
    private ServerSocket pcCommands;
    private ServerSocket pcStream;

    @Before
    public void setUp() throws Exception {
        // Frees the phone's own 7991 receiver if an earlier test started it.
        CommandManager.getInstance().stop();
        InetAddress loopback = InetAddress.getLoopbackAddress();
        pcStream = new ServerSocket();
        pcStream.bind(new InetSocketAddress(loopback, 7994));
        for (int i = 0; pcCommands == null; i++) {
            try {
                pcCommands = new ServerSocket();
                pcCommands.bind(new InetSocketAddress(loopback, 7991));
            } catch (java.io.IOException e) {
                pcCommands.close();
                pcCommands = null;
                if (i == 50) {
                    throw e;
                }
                Thread.sleep(50);
            }
        }
        pcCommands.setSoTimeout(5000);
        pcStream.setSoTimeout(5000);
        CommandManager.getInstance().setDefaultHost(loopback.getHostAddress());
    }

    @After
    public void tearDown() throws Exception {
        pcCommands.close();
        pcStream.close();
    }

    @Test
    public void startAsksThePcThenStreamsLengthPrefixedDataTo7994() throws Exception {
        ScreenDataSender sender = new ScreenDataSender();
        sender.sendStartCommand();
        Socket command = pcCommands.accept();
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        InputStream in = command.getInputStream();
        byte[] buffer = new byte[256];
        for (int n; (n = in.read(buffer)) > 0; ) {
            frame.write(buffer, 0, n);
        }
        command.close();
        byte[] bytes = frame.toByteArray();
        JSONObject start = new JSONObject(new String(bytes, 3, bytes.length - 3, "UTF-8"));
        assertEquals(14, start.getInt("act"));
        assertEquals(1, start.getInt("cmd"));

        // The PC's cmd 101 reaches the sender through the command dispatch.
        JsonCommand ready = new JsonCommand();
        ready.parseJson("{\"act\":14,\"cmd\":101}");
        CommandManager.getInstance().dispatch(ready);
        Socket stream = pcStream.accept();
        byte[] nal = {0, 0, 0, 1, 0x67, 0x42, 0, 0x1f};
        sender.enqueue(nal);

        // [length:4 low byte first][data]
        DataInputStream data = new DataInputStream(stream.getInputStream());
        byte[] length = new byte[4];
        data.readFully(length);
        assertArrayEquals(new byte[]{8, 0, 0, 0}, length);
        byte[] received = new byte[8];
        data.readFully(received);
        assertArrayEquals(nal, received);
        sender.stop();
        stream.close();
    }
}
