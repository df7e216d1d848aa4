package com.evrebex.liblink.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.callback.DeviceCallback;
import com.evrebex.liblink.link.CommandManager;
import com.evrebex.liblink.link.FakePc;
import com.evrebex.liblink.model.NamedBytes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LoginResultTest {

    @Test
    public void loginReplyFromTheTargetRefusesAWrongPasswordAndSetsTheServerVersionFlags() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServerListManager.getInstance(app);
        ConnectManager connect = ConnectManager.getInstance();
        connect.init(app);
        final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
        DeviceCallback callback = new DeviceCallback() {
            @Override
            public void onDeviceInfo(String session, String ip, String password, String version, String port) {
                events.add("connected " + ip + " " + password + " " + version);
            }

            @Override
            public void onInvalidPassword() {
                events.add("bad password");
            }

            @Override
            public void onConnectTimeout() {
            }

            @Override
            public void onDeviceLocked() {
                events.add("locked");
            }

            @Override
            public void onUnregistered() {
            }

            @Override
            public void onUnknownResult() {
            }
        };
        connect.addListener(callback);
        String pc = InetAddress.getLoopbackAddress().getHostAddress();
        CommandManager manager = CommandManager.getInstance();
        try {
            // cmd 1 goes to pc; the cmd 22 replies come back from it.
            connect.connect(pc, "wrong");
            manager.onItemAdded(new NamedBytes(pc, FakePc.udp("{\"act\":1,\"cmd\":22,\"result\":\"0\",\"uid\":\"pc-1\"}")));
            assertEquals("bad password", events.poll(5, TimeUnit.SECONDS));

            connect.connect(pc, "secret");
            manager.onItemAdded(new NamedBytes(pc, FakePc.udp("{\"act\":1,\"cmd\":22,\"result\":1,\"uid\":\"pc-1\",\"session\":\"s1\","
                    + "\"ver\":\"3.0C\",\"width\":1920,\"height\":1080,\"auth\":1}")));
            String connected = events.poll(5, TimeUnit.SECONDS);
            assertNotNull(connected);
            assertEquals("connected " + pc + " secret 3.0C", connected);
            assertFalse(RemoteControlBaseApplication.sIsLowServerVersion);
            assertFalse(RemoteControlBaseApplication.sIsLowServerVersionLowerThan30B);
            assertFalse(RemoteControlBaseApplication.sIsLowServerVersionLowerThan30C);
            assertTrue(RemoteControlBaseApplication.sIsLowServerVersionLowerThan30D);
            assertTrue(RemoteControlBaseApplication.sIsLowServerVersionLowerThan30E);

            // Without ver the server counts as 2.5.0, older than every feature line.
            connect.connect(pc, "secret");
            manager.onItemAdded(new NamedBytes(pc, FakePc.udp("{\"act\":1,\"cmd\":22,\"result\":\"1\",\"uid\":\"pc-1\",\"width\":1920,\"height\":1080}")));
            assertNotNull(events.poll(5, TimeUnit.SECONDS));
            assertTrue(RemoteControlBaseApplication.sIsLowServerVersion);
            assertTrue(RemoteControlBaseApplication.sIsLowServerVersionLowerThan30B);
        } finally {
            connect.removeListener(callback);
        }
    }
}
