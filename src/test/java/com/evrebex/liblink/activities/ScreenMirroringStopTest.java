package com.evrebex.liblink.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.evrebex.liblink.R;
import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.link.CommandManager;
import com.evrebex.liblink.manager.mirror.ScreenMirroringManager;
import com.evrebex.liblink.model.JsonCommand;
import com.evrebex.liblink.model.RemoteDevice;
import com.evrebex.liblink.services.ScreenMirroringService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

@RunWith(RobolectricTestRunner.class)
public class ScreenMirroringStopTest {
    private ServerSocket pcCommands;

    @Before
    public void setUp() throws Exception {
        // Frees the phone's own 7991 receiver if an earlier test started it.
        CommandManager.getInstance().stop();
        InetAddress loopback = InetAddress.getLoopbackAddress();
        pcCommands = new ServerSocket();
        pcCommands.bind(new InetSocketAddress(loopback, 7991));
        pcCommands.setSoTimeout(5000);
        CommandManager.getInstance().setDefaultHost(loopback.getHostAddress());
        RemoteControlBaseApplication.getApp().setUserInfo(new RemoteDevice());
        ShadowSettings.setCanDrawOverlays(true);
        Robolectric.buildService(ScreenMirroringService.class).create();
    }

    @After
    public void tearDown() throws Exception {
        RemoteControlBaseApplication.sIsLowServerVersionLowerThan30E = false;
        ScreenMirroringManager.getInstance().disconnect();
        pcCommands.close();
    }

    @Test
    public void pcStopEndsMirroringAndGoesHome() throws Exception {
        ScreenMirroringActivity activity = Robolectric.buildActivity(ScreenMirroringActivity.class).setup().get();
        ShadowActivity.IntentForResult request = null;
        for (int i = 0; request == null && i < 100; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            request = shadowOf(activity).getNextStartedActivityForResult();
        }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        readUntil(14, 1);
        ScreenMirroringManager manager = ScreenMirroringManager.getInstance();

        // The PC stops mirroring: act 14 cmd 102. The phone stops (cmd 2) and returns Home.
        JsonCommand stop = new JsonCommand();
        stop.parseJson("{\"act\":14,\"cmd\":102}");
        CommandManager.getInstance().dispatch(stop);
        shadowOf(Looper.getMainLooper()).idle();
        readUntil(14, 2);
        assertFalse(manager.isConnected());
        assertEquals(ScreenMirroringManager.ConnectionState.Disconnected, manager.getStatus());
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(RemoteControlBaseApplication.getApp().getActivityClass("HomeActivity").getName(),
                home.getComponent().getClassName());
    }

    @Test
    public void oldServerIsNotSupported() throws Exception {
        RemoteControlBaseApplication.sIsLowServerVersionLowerThan30E = true;
        ScreenMirroringActivity activity = Robolectric.buildActivity(ScreenMirroringActivity.class).setup().get();
        TextView status = (TextView) activity.findViewById(R.id.link_drop_screen_connected_status_text_view);
        String notSupported = activity.getString(R.string.link_pc_not_supported_screen_mirroring);
        for (int i = 0; !notSupported.equals(status.getText().toString()) && i < 100; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(notSupported, status.getText().toString());
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
    }

    // Reads the PC side's one-frame connections ([length:2][1][json]) until act/cmd arrives.
    private void readUntil(int act, int cmd) throws Exception {
        while (true) {
            Socket socket = pcCommands.accept();
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            byte[] buffer = new byte[256];
            for (int n; (n = in.read(buffer)) > 0; ) {
                frame.write(buffer, 0, n);
            }
            socket.close();
            byte[] bytes = frame.toByteArray();
            if (bytes.length > 3 && bytes[2] == 1) {
                JSONObject json = new JSONObject(new String(bytes, 3, bytes.length - 3, "UTF-8"));
                if (json.optInt("act") == act && json.optInt("cmd") == cmd) {
                    return;
                }
            }
        }
    }
}
