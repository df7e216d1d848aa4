package com.evrebex.liblink.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.evrebex.liblink.callback.ModelChangeListener;
import com.evrebex.liblink.callback.TriggerCallback;
import com.evrebex.liblink.manager.ServerListManager;
import com.evrebex.liblink.model.JsonCommand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CommandFramingTest {

    @Test
    public void tcpFramesCarryTheirTotalLengthLowByteFirst() throws Exception {
        // The link manager starts the phone's TCP receiver on 7991.
        ServerListManager.getInstance(RuntimeEnvironment.getApplication());
        CommandManager manager = CommandManager.getInstance();
        final BlockingQueue<JsonCommand> received = new LinkedBlockingQueue<JsonCommand>();
        final CountDownLatch triggers = new CountDownLatch(2);
        manager.setModelChangeListener(new ModelChangeListener() {
            @Override
            public void onModelChanged(JsonCommand command) {
                received.add(command);
            }
        });
        manager.setTriggerCallback(new TriggerCallback() {
            @Override
            public void onTrigger() {
                triggers.countDown();
            }
        });
        String loopback = InetAddress.getLoopbackAddress().getHostAddress();

        // A PC frame longer than 255 bytes: [total length, low byte first][1 = JSON][json].
        char[] delay = new char[300];
        Arrays.fill(delay, '7');
        byte[] body = ("{\"act\":3,\"cmd\":4,\"delay\":\"" + new String(delay) + "\"}").getBytes("UTF-8");
        int total = body.length + 3;
        Socket socket = FakePc.retry(() -> new Socket(loopback, 7991));
        OutputStream out = socket.getOutputStream();
        out.write(new byte[]{(byte) total, (byte) (total >> 8), 1});
        out.write(body);
        out.flush();
        socket.close();

        JsonCommand command = received.poll(5, TimeUnit.SECONDS);
        assertNotNull(command);
        assertEquals(4, command.getCmd());
        assertEquals(loopback, command.getSourceIp());
        assertEquals(300, ((String) command.getParams().get("delay")).length());

        // The phone's own heartbeat [4 0][0][0] goes out and comes back in as a trigger.
        manager.sendBytes(new byte[]{0}, loopback, true);
        assertTrue(triggers.await(5, TimeUnit.SECONDS));
    }
}
