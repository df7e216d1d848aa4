package com.evrebex.link.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.evrebex.liblink.DisplayHelper;
import com.evrebex.liblink.R;
import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.event.NavigationKey;
import com.evrebex.liblink.link.CommandManager;
import com.evrebex.liblink.model.JsonCommand;
import com.evrebex.liblink.model.RemoteDevice;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class RemoteScreenActivityTest {
    private ServerSocket pc;

    @Before
    public void setUp() throws Exception {
        // Frees the phone's own 7991 receiver if an earlier test started it.
        CommandManager.getInstance().stop();
        InetAddress loopback = InetAddress.getLoopbackAddress();
        for (int i = 0; pc == null; i++) {
            try {
                pc = new ServerSocket();
                pc.bind(new InetSocketAddress(loopback, 7991));
            } catch (IOException e) {
                pc.close();
                pc = null;
                if (i == 50) {
                    throw e;
                }
                Thread.sleep(50);
            }
        }
        pc.setSoTimeout(5000);
        CommandManager.getInstance().setDefaultHost(loopback.getHostAddress());
    }

    @After
    public void tearDown() throws Exception {
        if (pc != null) {
            pc.close();
        }
    }

    @Test
    public void quitToolStopsTheStreamAndLeaves() throws Exception {
        RemoteControlBaseApplication.getApp().setUserInfo(new RemoteDevice());
        RemoteScreenActivity activity = Robolectric.buildActivity(RemoteScreenActivity.class).setup().get();
        // Opening asks the PC to push its screen: act 3 cmd 0.
        readUntil(3, 0);

        EventBus.getDefault().post(NavigationKey.QUIT);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // Leaving asks the PC to stop: act 3 cmd 1.
        readUntil(3, 1);
    }

    @Test
    public void pcEndingAnnotationResetsThePen() throws Exception {
        RemoteControlBaseApplication.getApp().setUserInfo(new RemoteDevice());
        // The phone screen size the connect screen records, and a known PC resolution, so the
        // screen view is set up at once.
        DisplayMetrics metrics = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        DisplayHelper.screenWidth = metrics.widthPixels;
        DisplayHelper.screenHeight = metrics.heightPixels;
        DisplayHelper.displayMode = 1920;
        DisplayHelper.orientation = 1080;
        RemoteScreenActivity activity = Robolectric.buildActivity(RemoteScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View redPen = activity.findViewById(R.id.link_remote_control_tool_anno_pen_red);

        EventBus.getDefault().post(NavigationKey.PEN_RED);
        shadowOf(Looper.getMainLooper()).idle();
        readUntil(6, 0);
        assertTrue(redPen.isSelected());

        // The PC ends annotation: act 6 cmd 24.
        JsonCommand end = new JsonCommand();
        end.parseJson("{\"act\":6,\"cmd\":24}");
        CommandManager.getInstance().dispatch(end);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(redPen.isSelected());
    }

    // Reads the PC side's one-frame connections ([length:2][1][json]) until act/cmd arrives.
    private void readUntil(int act, int cmd) throws Exception {
        while (true) {
            Socket socket = pc.accept();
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
