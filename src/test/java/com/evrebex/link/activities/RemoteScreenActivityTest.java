package com.evrebex.link.activities;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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
}
