package com.evrebex.liblink.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrebex.liblink.R;
import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.link.FakePc;
import com.evrebex.liblink.manager.mirror.ScreenMirroringManager;
import com.evrebex.liblink.manager.mirror.capture.ScreenCaptureController;
import com.evrebex.liblink.model.RemoteDevice;
import com.evrebex.liblink.services.ScreenMirroringService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

@RunWith(RobolectricTestRunner.class)
public class ScreenMirroringActivityTest {
    private FakePc pc;
    private ServerSocket pcStream;
    private ScreenMirroringActivity activity;

    @Before
    public void setUp() throws Exception {
        pc = new FakePc();
        pcStream = new ServerSocket(7994, 50, InetAddress.getByName("127.0.0.1"));
        pcStream.setSoTimeout(5000);
        RemoteControlBaseApplication.getApp().setUserInfo(new RemoteDevice());
        ShadowSettings.setCanDrawOverlays(true);
        Robolectric.buildService(ScreenMirroringService.class).create();
    }

    @After
    public void tearDown() throws Exception {
        RemoteControlBaseApplication.sIsLowServerVersionLowerThan30E = false;
        ScreenMirroringManager.getInstance().disconnect();
        pc.close();
        pcStream.close();
    }

    @Test
    public void lowQualityShrinksTheEncodeSizeToTwoThirdsAndHighRestoresIt() throws Exception {
        // Kept until the end: a collected socket is closed, which resets the phone's stream.
        Socket stream = startStreaming();
        // Once connected, the sender thread starts capture at the stored quality.
        for (int i = 0; i < 250 && encodeWidth() == 0; i++) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        int high = encodeWidth();
        assertTrue(high > 0);

        // Quality options: title, high, divider, low.
        ViewGroup options = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.link_drop_screen_root)).getChildAt(3);
        options.getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(high * 2 / 3, encodeWidth());
        options.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(high, encodeWidth());
        stream.close();
    }

    @Test
    public void pcStopEndsMirroringAndGoesHome() throws Exception {
        startCapture();
        ScreenMirroringManager manager = ScreenMirroringManager.getInstance();

        // The PC stops mirroring: act 14 cmd 102. The phone stops (cmd 2) and returns Home.
        FakePc.reply("{\"act\":14,\"cmd\":102}");
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(pc.next(14, 2));
        assertFalse(manager.isConnected());
        assertEquals(ScreenMirroringManager.ConnectionState.Disconnected, manager.getStatus());
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(RemoteControlBaseApplication.getApp().getActivityClass("HomeActivity").getName(),
                home.getComponent().getClassName());
    }

    @Test
    public void oldServerIsNotSupported() throws Exception {
        RemoteControlBaseApplication.sIsLowServerVersionLowerThan30E = true;
        activity = Robolectric.buildActivity(ScreenMirroringActivity.class).setup().get();
        TextView status = (TextView) activity.findViewById(R.id.link_drop_screen_connected_status_text_view);
        String notSupported = activity.getString(R.string.link_pc_not_supported_screen_mirroring);
        for (int i = 0; !notSupported.equals(status.getText().toString()) && i < 100; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(notSupported, status.getText().toString());
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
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

    // Opens the page, grants screen capture and waits for act 14 cmd 1 at the PC.
    private void startCapture() throws Exception {
        activity = Robolectric.buildActivity(ScreenMirroringActivity.class).setup().get();
        // The screen-capture permission is asked for once the service is up (off the UI thread).
        ShadowActivity.IntentForResult request = null;
        for (int i = 0; request == null && i < 100; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            request = shadowOf(activity).getNextStartedActivityForResult();
        }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(pc.next(14, 1));
    }

    // Starts mirroring from the page and returns the PC's side of the 7994 stream once a frame came.
    private Socket startStreaming() throws Exception {
        startCapture();
        // The PC's cmd 101: the phone connects to 7994 and sends [length:4 low byte first][data].
        FakePc.reply("{\"act\":14,\"cmd\":101}");
        Socket socket = pcStream.accept();
        DataInputStream stream = new DataInputStream(socket.getInputStream());
        byte[] length = new byte[4];
        stream.readFully(length);
        int size = (length[0] & 0xff) | (length[1] & 0xff) << 8 | (length[2] & 0xff) << 16 | length[3] << 24;
        assertTrue(size > 0);
        stream.readFully(new byte[size]);
        return socket;
    }

    private int encodeWidth() throws Exception {
        Field controller = ScreenMirroringManager.class.getDeclaredField("captureController");
        controller.setAccessible(true);
        Field width = ScreenCaptureController.class.getDeclaredField("width");
        width.setAccessible(true);
        return width.getInt(controller.get(activity.mirroringManager));
    }
}
