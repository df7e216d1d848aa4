package com.evrebex.liblink.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.EditText;

import com.evrebex.liblink.R;
import com.evrebex.liblink.link.FakePc;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

@RunWith(RobolectricTestRunner.class)
public class RemoteTextInputActivityTest {
    private FakePc pc;
    private DatagramSocket pcUdp;

    @Before
    public void setUp() throws Exception {
        pc = new FakePc();
        pcUdp = FakePc.binaryPort();
    }

    @After
    public void tearDown() throws Exception {
        pc.close();
        pcUdp.close();
    }

    @Test
    public void typedTextGoesAsAct2Cmd1AndDeleteOnEmptyAsCmd4() throws Exception {
        RemoteTextInputActivity activity = Robolectric.buildActivity(RemoteTextInputActivity.class).setup().get();
        EditText edit = (EditText) activity.findViewById(R.id.keyboard_edittext);
        edit.setText("dir\nexit");
        activity.findViewById(R.id.send_text_button).performClick();

        // One TCP frame, act 2 cmd 1, with the text's lines ending in CR LF.
        JSONObject json = pc.next(2, 1);
        assertNotNull(json);
        assertEquals("dir\r\nexit", json.getString("string"));
        assertEquals("", edit.getText().toString());

        // The first delete after the box was emptied only notes it; the next one is sent.
        KeyEvent delete = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_DEL, delete));
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_DEL, delete));
        byte[] buffer = new byte[256];
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        pcUdp.receive(packet);
        // UDP [1][json].
        assertEquals(1, buffer[0]);
        JSONObject backspace = new JSONObject(new String(buffer, 1, packet.getLength() - 1, "UTF-8"));
        assertEquals(2, backspace.getInt("act"));
        assertEquals(4, backspace.getInt("cmd"));
    }
}
