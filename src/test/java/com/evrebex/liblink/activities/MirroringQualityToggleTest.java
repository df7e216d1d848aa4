package com.evrebex.liblink.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.evrebex.liblink.R;
import com.evrebex.liblink.manager.mirror.capture.ScreenCaptureController;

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
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

@RunWith(RobolectricTestRunner.class)
public class MirroringQualityToggleTest {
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
    public void lowQualityShrinksTheEncodeSizeToTwoThirdsAndHighRestoresIt() throws Exception {
        RemoteControlBaseApplication.getApp().setUserInfo(new RemoteDevice());
        ShadowSettings.setCanDrawOverlays(true);
        Robolectric.buildService(ScreenMirroringService.class).create();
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
        JsonCommand ready = new JsonCommand();
        ready.parseJson("{\"act\":14,\"cmd\":101}");
        CommandManager.getInstance().dispatch(ready);
        Socket stream = pcStream.accept();
        // Once connected, the sender thread starts capture at the stored quality.
        for (int i = 0; i < 250 && encodeWidth(activity) == 0; i++) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        int high = encodeWidth(activity);
        assertTrue(high > 0);

        // Quality options: title, high, divider, low.
        ViewGroup options = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.link_drop_screen_root)).getChildAt(3);
        options.getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(high * 2 / 3, encodeWidth(activity));
        options.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(high, encodeWidth(activity));
    }

    private static int encodeWidth(ScreenMirroringActivity activity) throws Exception {
        Field controller = ScreenMirroringManager.class.getDeclaredField("captureController");
        controller.setAccessible(true);
        Field width = ScreenCaptureController.class.getDeclaredField("width");
        width.setAccessible(true);
        return width.getInt(controller.get(activity.mirroringManager));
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
