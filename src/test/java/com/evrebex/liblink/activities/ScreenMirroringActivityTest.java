package com.evrebex.liblink.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

@RunWith(RobolectricTestRunner.class)
public class ScreenMirroringActivityTest {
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
            } catch (IOException e) {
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
        ScreenMirroringManager.getInstance().disconnect();
        if (pcCommands != null) {
            pcCommands.close();
        }
        pcStream.close();
    }

    @Test
    public void grantedCaptureStartsMirroringAndStreamsTo7994() throws Exception {
        startStreaming().close();
        assertEquals(ScreenMirroringManager.ConnectionState.Connected, ScreenMirroringManager.getInstance().getState());
    }

    @Test
    public void droppedStreamOnAnotherScreenOffersReconnect() throws Exception {
        Socket stream = startStreaming();
        // The user moves on to another screen; then the PC drops the stream.
        ScreenSyncActivity other = Robolectric.buildActivity(ScreenSyncActivity.class).setup().get();
        stream.close();
        AlertDialog dialog = null;
        for (int i = 0; dialog == null && i < 250; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ScreenMirroringActivity.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
    }

    // Starts mirroring from the page and returns the PC's side of the 7994 stream once a frame came.
    private Socket startStreaming() throws Exception {
        RemoteControlBaseApplication.getApp().setUserInfo(new RemoteDevice());
        ShadowSettings.setCanDrawOverlays(true);
        Robolectric.buildService(ScreenMirroringService.class).create();
        ScreenMirroringActivity activity = Robolectric.buildActivity(ScreenMirroringActivity.class).setup().get();

        // The screen-capture permission is asked for once the service is up (off the UI thread).
        ShadowActivity.IntentForResult request = null;
        for (int i = 0; request == null && i < 100; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            request = shadowOf(activity).getNextStartedActivityForResult();
        }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        readUntil(14, 1);

        // The PC's cmd 101: the phone connects to 7994 and sends [length:4 low byte first][data].
        JsonCommand ready = new JsonCommand();
        ready.parseJson("{\"act\":14,\"cmd\":101}");
        CommandManager.getInstance().dispatch(ready);
        Socket socket = pcStream.accept();
        DataInputStream stream = new DataInputStream(socket.getInputStream());
        byte[] length = new byte[4];
        stream.readFully(length);
        int size = (length[0] & 0xff) | (length[1] & 0xff) << 8 | (length[2] & 0xff) << 16 | length[3] << 24;
        assertTrue(size > 0);
        stream.readFully(new byte[size]);
        return socket;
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
