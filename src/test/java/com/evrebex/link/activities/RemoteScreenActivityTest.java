package com.evrebex.link.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evrebex.liblink.DisplayHelper;
import com.evrebex.liblink.R;
import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.event.NavigationKey;
import com.evrebex.liblink.jni.H264JNI;
import com.evrebex.liblink.link.FakePc;
import com.evrebex.liblink.model.RemoteDevice;
import com.evrebex.liblink.view.control.RemoteScreenView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramSocket;
import java.util.Arrays;
import java.time.Duration;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class RemoteScreenActivityTest {
    private FakePc pc;
    private DatagramSocket pcBinary;

    @Before
    public void setUp() throws Exception {
        pc = new FakePc();
        pcBinary = FakePc.binaryPort();
    }

    @After
    public void tearDown() throws Exception {
        pc.close();
        pcBinary.close();
    }

    @Test
    public void quitToolStopsTheStreamAndLeaves() throws Exception {
        RemoteControlBaseApplication.getApp().setUserInfo(new RemoteDevice());
        RemoteScreenActivity activity = Robolectric.buildActivity(RemoteScreenActivity.class).setup().get();
        // Opening asks the PC to push its screen: act 3 cmd 0.
        assertNotNull(pc.next(3, 0));

        EventBus.getDefault().post(NavigationKey.QUIT);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // Leaving asks the PC to stop: act 3 cmd 1.
        assertNotNull(pc.next(3, 1));
    }

    @Test
    public void penStrokeUndoAndClearReachThePc() throws Exception {
        RemoteScreenView screen = openScreen();
        RemoteScreenActivity activity = (RemoteScreenActivity) screen.getContext();

        // Pen colour: act 6 cmd 0; a stroke on the screen: binary 0xD1 down, 0xD2 move, 0xD3 up.
        View redPen = activity.findViewById(R.id.link_remote_control_tool_anno_pen_red);
        redPen.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(pc.next(6, 0));
        assertTrue(redPen.isSelected());
        touch(screen, MotionEvent.ACTION_DOWN);
        touch(screen, MotionEvent.ACTION_MOVE);
        touch(screen, MotionEvent.ACTION_UP);
        assertEquals(0xD1, nextBinaryCommand());
        assertEquals(0xD2, nextBinaryCommand());
        assertEquals(0xD3, nextBinaryCommand());

        // Undo: act 6 cmd 8; clear (from the confirm popup): act 6 cmd 5.
        EventBus.getDefault().post(NavigationKey.UNDO);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(pc.next(6, 8));
        EventBus.getDefault().post(NavigationKey.CLEAR_ANNOTATION);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(pc.next(6, 5));

        // The PC ends annotation: act 6 cmd 24 resets the pen.
        FakePc.reply("{\"act\":6,\"cmd\":24}");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(redPen.isSelected());
    }

    @Test
    public void aZoomIsGoneWhenTheScreenIsOpenedAgain() throws Exception {
        RemoteScreenView screen = openScreen();
        float[] full = H264JNI.getInstance("remote_screen").getVertices().clone();

        // Two fingers spread apart: the picture zooms in.
        pinch(screen, MotionEvent.ACTION_DOWN, 1, 200);
        pinch(screen, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 2, 200);
        pinch(screen, MotionEvent.ACTION_MOVE, 2, 500);
        pinch(screen, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 2, 500);
        pinch(screen, MotionEvent.ACTION_UP, 1, 500);
        assertFalse(Arrays.equals(full, H264JNI.getInstance("remote_screen").getVertices()));

        // Leaving releases the decoder; the screen opened again shows the whole picture.
        H264JNI decoder = H264JNI.getInstance("remote_screen");
        EventBus.getDefault().post(NavigationKey.QUIT);
        FakePc.runUntil(() -> H264JNI.getInstance("remote_screen") != decoder);
        openScreen();
        assertArrayEquals(full, H264JNI.getInstance("remote_screen").getVertices(), 0f);
    }

    private static RemoteScreenView openScreen() {
        RemoteControlBaseApplication.getApp().setUserInfo(new RemoteDevice());
        DisplayMetrics metrics = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        DisplayHelper.screenWidth = metrics.widthPixels;
        DisplayHelper.screenHeight = metrics.heightPixels;
        DisplayHelper.displayMode = 1920;
        DisplayHelper.orientation = 1080;
        RemoteScreenActivity activity = Robolectric.buildActivity(RemoteScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        RemoteScreenView screen = (RemoteScreenView) content.getChildAt(0);
        // Frames have arrived: the waiting dialog is gone and the decoder's GL surface is set
        // (not created under Robolectric): a full-view quad.
        screen.hideDialog();
        H264JNI.getInstance("remote_screen").createSurface(1000, 1000, 1000, 1000);
        return screen;
    }

    /** The first finger stays at 100,100; the second is at spread,spread. */
    private static void pinch(RemoteScreenView screen, int action, int fingers, int spread) {
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = at[i].y = i == 0 ? 100 : spread;
        }
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, fingers, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
        screen.onTouch(screen, event);
        event.recycle();
    }

    private static void touch(RemoteScreenView screen, int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 10, 10, 0);
        screen.onTouch(screen, event);
        event.recycle();
    }

    private int nextBinaryCommand() throws Exception {
        return FakePc.nextBinary(pcBinary)[1] & 0xff;
    }
}
