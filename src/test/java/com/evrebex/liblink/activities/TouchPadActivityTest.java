package com.evrebex.liblink.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.evrebex.liblink.R;
import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.link.FakePc;
import com.evrebex.liblink.model.RemoteDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramSocket;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TouchPadActivityTest {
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
    public void padGesturesAndButtonsSendMousePackets() throws Exception {
        RemoteControlBaseApplication.getApp().setUserInfo(new RemoteDevice());
        TouchPadActivity activity = Robolectric.buildActivity(TouchPadActivity.class).setup().get();
        View pad = activity.findViewById(R.id.link_main_touchpad);

        // One finger moved 30 px right and 20 px down: relative move 0x92.
        touch(pad, MotionEvent.ACTION_DOWN, 100, 100);
        touch(pad, MotionEvent.ACTION_MOVE, 130, 120);
        touch(pad, MotionEvent.ACTION_UP, 130, 120);
        assertPacket(0x92, 30, 20);

        // The right button: long press 0x95 on press, up 0x93 on release.
        touch(activity.rightButton, MotionEvent.ACTION_DOWN, 5, 5);
        touch(activity.rightButton, MotionEvent.ACTION_UP, 5, 5);
        assertPacket(0x95, 0, 0);
        assertPacket(0x93, 0, 0);

        // A tap, once the double-tap time has passed: down 0x91 then up 0x93.
        touch(pad, MotionEvent.ACTION_DOWN, 200, 200);
        touch(pad, MotionEvent.ACTION_UP, 200, 200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertPacket(0x91, 0, 0);
        assertPacket(0x93, 0, 0);
    }

    @Test
    public void pcLockShowsTheLockDialog() {
        RemoteControlBaseApplication.getApp().setUserInfo(new RemoteDevice());
        TouchPadActivity activity = Robolectric.buildActivity(TouchPadActivity.class).setup().get();

        // The PC's refresh-start message reaches the screen as onRefresh.
        activity.onRefresh();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.mLockDialog.isShowing());
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private void assertPacket(int cmd, int x, int y) throws Exception {
        assertArrayEquals(FakePc.packet(cmd, x, y), FakePc.nextBinary(pc));
    }
}
