package com.evrebex.liblink.activities;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.evrebex.liblink.R;
import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.event.PresentationCommand;
import com.evrebex.liblink.link.FakePc;
import com.evrebex.liblink.model.RemoteDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class StopPresentationTest {

    @Test
    public void stopSendsStopCommandAndLeavesPresentation() throws Exception {
        FakePc pc = new FakePc();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 100, 100);
        RemoteControlBaseApplication.getApp().setUserInfo(new RemoteDevice());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseWarePresentationActivity.class);
        intent.putExtra("play_action", 18);
        intent.putExtra("play_hint", R.string.link_course_ppt_loading);
        CourseWarePresentationActivity activity =
                Robolectric.buildActivity(CourseWarePresentationActivity.class, intent).setup().get();
        assertNotNull(pc.next(4, 18));
        // The PC opened the PPT (cmd 100 status 1): a state sync controller takes over.
        FakePc.reply("{\"act\":4,\"cmd\":100,\"status\":1}");
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        // The tool bar's end button posts STOP_PRESENTATION.
        EventBus.getDefault().post(PresentationCommand.STOP_PRESENTATION);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(pc.next(4, 1));
        assertTrue(activity.isFinishing());
    }
}
