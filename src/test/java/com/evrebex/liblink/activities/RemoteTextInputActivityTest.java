package com.evrebex.liblink.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.EditText;

import com.evrebex.liblink.R;
import com.evrebex.liblink.link.CommandManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

@RunWith(RobolectricTestRunner.class)
public class RemoteTextInputActivityTest {
    private ServerSocket pcTcp;
    private DatagramSocket pcUdp;

    @Before
    public void setUp() throws Exception {
        // Frees the phone's own 7990/7991 receivers if an earlier test started them.
        CommandManager.getInstance().stop();
        InetAddress loopback = InetAddress.getLoopbackAddress();
        for (int i = 0; pcUdp == null; i++) {
            try {
                pcTcp = new ServerSocket();
                pcTcp.bind(new InetSocketAddress(loopback, 7991));
                pcUdp = new DatagramSocket(new InetSocketAddress(loopback, 7990));
            } catch (java.io.IOException e) {
                pcTcp.close();
                if (i == 50) {
                    throw e;
                }
                Thread.sleep(50);
            }
        }
        pcTcp.setSoTimeout(5000);
        pcUdp.setSoTimeout(5000);
        CommandManager.getInstance().setDefaultHost(loopback.getHostAddress());
    }

    @After
    public void tearDown() throws Exception {
        pcTcp.close();
        pcUdp.close();
    }

    @Test
    public void typedTextGoesAsAct2Cmd1AndDeleteOnEmptyAsCmd4() throws Exception {
        RemoteTextInputActivity activity = Robolectric.buildActivity(RemoteTextInputActivity.class).setup().get();
        EditText edit = (EditText) activity.findViewById(R.id.keyboard_edittext);
        edit.setText("dir\nexit");
        activity.findViewById(R.id.send_text_button).performClick();

        // One TCP frame per connection: [total length:2][1 = JSON][json].
        Socket socket = pcTcp.accept();
        InputStream in = socket.getInputStream();
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        byte[] buffer = new byte[256];
        for (int n; (n = in.read(buffer)) > 0; ) {
            frame.write(buffer, 0, n);
        }
        socket.close();
        byte[] bytes = frame.toByteArray();
        assertEquals(bytes.length, (bytes[0] & 0xff) | (bytes[1] & 0xff) << 8);
        assertEquals(1, bytes[2]);
        JSONObject json = new JSONObject(new String(bytes, 3, bytes.length - 3, "UTF-8"));
        assertEquals(2, json.getInt("act"));
        assertEquals(1, json.getInt("cmd"));
        assertEquals("dir\r\nexit", json.getString("string"));
        assertEquals("", edit.getText().toString());

        // The first delete after the box was emptied only notes it; the next one is sent.
        KeyEvent delete = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_DEL, delete));
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_DEL, delete));
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        pcUdp.receive(packet);
        assertEquals(1, buffer[0]);
        JSONObject backspace = new JSONObject(new String(buffer, 1, packet.getLength() - 1, "UTF-8"));
        assertEquals(2, backspace.getInt("act"));
        assertEquals(4, backspace.getInt("cmd"));
    }
}
