package com.evrebex.liblink.view.gesture;

import static org.junit.Assert.assertArrayEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.evrebex.liblink.DisplayHelper;
import com.evrebex.liblink.jni.H264JNI;
import com.evrebex.liblink.link.FakePc;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ScreenTouchControllerTest {
    private DatagramSocket pc;

    @Before
    public void setUp() throws Exception {
        pc = FakePc.binaryPort();
    }

    @After
    public void tearDown() {
        if (pc != null) {
            pc.close();
        }
    }

    @Test
    public void dragMapsScreenPointsThroughTheDecoderQuad() throws Exception {
        // A square PC picture on a 2000x1000 view is drawn in the middle half (x 500..1500).
        DisplayHelper.screenWidth = 2000;
        DisplayHelper.screenHeight = 1000;
        DisplayHelper.scale = 1.0f;
        H264JNI.getInstance("remote_screen").createSurface(2000, 1000, 1000, 1000);
        ScreenTouchController controller = new ScreenTouchController(RuntimeEnvironment.getApplication());
        ImageView cursor = new ImageView(RuntimeEnvironment.getApplication());

        touch(controller, cursor, MotionEvent.ACTION_DOWN, 750, 250);
        touch(controller, cursor, MotionEvent.ACTION_MOVE, 1000, 500);
        touch(controller, cursor, MotionEvent.ACTION_UP, 1250, 750);

        // PC coordinates 0..65535 of the picture, y from the top.
        assertPacket(0xA1, 16383, 16384);
        assertPacket(0xA2, 32767, 32768);
        assertPacket(0xA3, 49151, 49152);
    }

    private static void touch(ScreenTouchController controller, ImageView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        controller.onTouch(view, event, null);
        event.recycle();
    }

    // UDP binary packet: [0][cmd][x:2 low byte first][y:2].
    private void assertPacket(int cmd, int x, int y) throws Exception {
        byte[] buffer = new byte[64];
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        pc.receive(packet);
        byte[] expected = {0, (byte) cmd, (byte) x, (byte) (x >> 8), (byte) y, (byte) (y >> 8)};
        assertArrayEquals(expected, Arrays.copyOf(buffer, packet.getLength()));
    }
}
