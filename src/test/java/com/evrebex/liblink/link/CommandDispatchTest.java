package com.evrebex.liblink.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.evrebex.liblink.callback.ChangeListener;
import com.evrebex.liblink.callback.PropertyListener;
import com.evrebex.liblink.manager.AnnotationManager;
import com.evrebex.liblink.manager.ServerListManager;
import com.evrebex.liblink.model.NamedBytes;
import com.evrebex.liblink.model.RemoteDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CommandDispatchTest {

    @Test
    public void discoveryUsesTheWifiSubnetAndIncomingMessagesGoToTheirActOwner() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Phone at a.b.c.1/24 with the gateway at a.b.c.2, as the Wi-Fi state says.
        byte[] net = InetAddress.getLoopbackAddress().getAddress();
        int base = (net[0] & 0xFF) | (net[1] & 0xFF) << 8 | (net[2] & 0xFF) << 16;
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = base | 1 << 24;
        dhcp.gateway = base | 2 << 24;
        dhcp.netmask = 0x00FFFFFF;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        String prefix = (net[0] & 0xFF) + "." + (net[1] & 0xFF) + "." + (net[2] & 0xFF) + ".";

        ServerListManager servers = ServerListManager.getInstance(app);
        CommandManager manager = CommandManager.getInstance();
        assertEquals(prefix + "255", manager.getBroadcastIp(app));
        assertEquals(prefix + "2", manager.getGatewayIp(app));

        // act 1 cmd 20 by UDP: a PC answering the discovery broadcast.
        final BlockingQueue<RemoteDevice> found = new LinkedBlockingQueue<RemoteDevice>();
        servers.setServerListener(new PropertyListener() {
            @Override
            public void onProperty(RemoteDevice remote) {
                found.add(remote);
            }

            @Override
            public void onPropertyChanged(RemoteDevice remote, String password) {
            }
        });
        String pc = prefix + "2";
        manager.onItemRemoved(new NamedBytes(pc, FakePc.udp("{\"act\":1,\"cmd\":20,\"uid\":\"pc-1\",\"name\":\"Desk\",\"ver\":\"3.1.0\",\"need_password\":1}")));
        RemoteDevice device = found.poll(5, TimeUnit.SECONDS);
        assertNotNull(device);
        assertEquals("Desk", device.getUserName());
        assertEquals(pc, device.getIp());
        assertEquals("pc-1", device.getMacAddress());
        assertTrue(device.isOnline());

        // Binary UDP [0][F7][x][y], low byte first: the PC resized the annotation frame.
        AnnotationManager annotations = AnnotationManager.getInstance();
        annotations.enable();
        final BlockingQueue<int[]> resized = new LinkedBlockingQueue<int[]>();
        annotations.addListener(new ChangeListener() {
            @Override
            public void onResize(int first, int second) {
                resized.add(new int[]{first, second});
            }

            @Override
            public void onMove(int first, int second) {
            }

            @Override
            public void onScale(int first, int second) {
            }
        });
        manager.onItemRemoved(new NamedBytes(pc, new byte[]{0, (byte) 0xF7, 0x34, 0x12, (byte) 0xFF, 0x00}));
        int[] size = resized.poll(5, TimeUnit.SECONDS);
        assertNotNull(size);
        assertEquals(0x1234, size[0]);
        assertEquals(0xFF, size[1]);
    }
}
