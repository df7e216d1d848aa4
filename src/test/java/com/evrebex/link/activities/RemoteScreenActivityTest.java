package com.evrebex.link.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.evrebex.liblink.DisplayHelper;
import com.evrebex.liblink.R;
import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.event.NavigationKey;
import com.evrebex.liblink.link.FakePc;
import com.evrebex.liblink.model.RemoteDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class RemoteScreenActivityTest {
    private FakePc pc;

    @Before
    public void setUp() throws Exception {
        pc = new FakePc();
    }

    @After
    public void tearDown() throws Exception {
        pc.close();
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
        assertNotNull(pc.next(6, 0));
        assertTrue(redPen.isSelected());

        // The PC ends annotation: act 6 cmd 24.
        FakePc.reply("{\"act\":6,\"cmd\":24}");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(redPen.isSelected());
    }
}
