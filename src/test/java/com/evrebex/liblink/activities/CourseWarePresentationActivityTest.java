package com.evrebex.liblink.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CourseWarePresentationActivityTest {

    @Test
    public void unansweredStartOffersRetryAfterTenSeconds() {
        CourseWarePresentationActivity activity = start(18);

        // The PC does not answer the play command: after 10 s the retry/exit dialog shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9000));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null
                || !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.link_courseware_retry),
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void endButtonSendsStopAndLeaves() throws Exception {
        FakePc pc = new FakePc();
        // The PC opened the PPT (cmd 100 status 1): a state sync controller takes over.
        CourseWarePresentationActivity activity = play(pc, 18, "{\"act\":4,\"cmd\":100,\"status\":1}");
        activity.findViewById(R.id.link_course_ware_tools_view)
                .findViewWithTag(PresentationCommand.STOP_PRESENTATION).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(pc.next(4, 1));
        assertTrue(activity.isFinishing());
    }

    /** Opens the presentation with this play action, as the courseware chooser's play button does. */
    static CourseWarePresentationActivity start(int action) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 500);
        RemoteControlBaseApplication.getApp().setUserInfo(new RemoteDevice());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseWarePresentationActivity.class);
        intent.putExtra("play_action", action);
        intent.putExtra("play_hint", R.string.link_course_ppt_loading);
        return Robolectric.buildActivity(CourseWarePresentationActivity.class, intent).setup().get();
    }

    /** Opens the presentation, then the PC answers its play command (act 4 cmd = action) so. */
    public static CourseWarePresentationActivity play(FakePc pc, int action, String answer) throws Exception {
        CourseWarePresentationActivity activity = start(action);
        assertNotNull(pc.next(4, action));
        reply(answer);
        return activity;
    }

    /** A PC reply, then the main looper runs what it posted. */
    public static void reply(String json) throws Exception {
        FakePc.reply(json);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
