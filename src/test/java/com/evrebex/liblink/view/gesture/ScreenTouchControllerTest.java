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

import java.net.DatagramSocket;

@RunWith(RobolectricTestRunner.class)
public class ScreenTouchControllerTest {
    private DatagramSocket pc;

    @Before
    public void setUp() throws Exception {
        pc = FakePc.binaryPort();
    }

    @After
    public void tearDown() {
        pc.close();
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

    private void touch(ScreenTouchController controller, ImageView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        controller.onTouch(view, MotionEvent.obtain(now, now, action, x, y, 0), null);
    }

    private void assertPacket(int cmd, int x, int y) throws Exception {
        assertArrayEquals(FakePc.packet(cmd, x, y), FakePc.nextBinary(pc));
    }
}
