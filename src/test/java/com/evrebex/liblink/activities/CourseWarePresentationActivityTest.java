package com.evrebex.liblink.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evrebex.liblink.R;
import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.courseware.detail.CoursewareDetailFragment;
import com.evrebex.liblink.event.PresentationCommand;
import com.evrebex.liblink.link.FakePc;
import com.evrebex.liblink.manager.CourseWarePolicyManager;
import com.evrebex.liblink.model.RemoteDevice;

import org.json.JSONObject;
import org.junit.After;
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
    private FakePc pc;

    @After
    public void tearDown() throws Exception {
        if (pc != null) {
            pc.close();
        }
    }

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
        pc = new FakePc();
        // The PC opened the PPT (cmd 100 status 1): a state sync controller takes over.
        CourseWarePresentationActivity activity = play(pc, 18, "{\"act\":4,\"cmd\":100,\"status\":1}");
        activity.findViewById(R.id.link_course_ware_tools_view)
                .findViewWithTag(PresentationCommand.STOP_PRESENTATION).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(pc.next(4, 1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void endButtonWhileTheSlidesOpenLeavesAtOnce() throws Exception {
        pc = new FakePc();
        CourseWarePresentationActivity activity = start(18);
        assertNotNull(pc.next(4, 18));
        // The PC opened the PPT; the end button comes before the slide page is placed.
        FakePc.reply("{\"act\":4,\"cmd\":100,\"status\":1}");
        Thread.sleep(500);
        // A watchdog wakes the worker after 5 s, so a screen that freezes fails the test instead
        // of hanging it.
        final CourseWarePolicyManager manager = CourseWarePolicyManager.getInstance();
        Thread watchdog = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    return;
                }
                manager.wakeWaiters();
            }
        });
        watchdog.setDaemon(true);
        watchdog.start();
        long tapped = System.currentTimeMillis();
        activity.findViewById(R.id.link_course_ware_tools_view)
                .findViewWithTag(PresentationCommand.STOP_PRESENTATION).performClick();
        assertTrue(System.currentTimeMillis() - tapped < 4000);
        watchdog.interrupt();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void volumeKeysSendNextAndPreviousOnlyOnceThePcConfirmedThePage() throws Exception {
        pc = new FakePc();
        // The PC answers the play command with slides (cmd 100 status 1): the slide page opens
        // and starts the show (cmd 16), which the PC reports playing (cmd 20 status 1).
        CourseWarePresentationActivity activity = play(pc, 18, "{\"act\":4,\"cmd\":100,\"status\":1}");
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.link_course_ware_fragment)
                instanceof CoursewareDetailFragment);
        int seq = pc.next(4, 16).getInt("seq");
        reply("{\"act\":4,\"cmd\":20,\"status\":1,\"seq\":" + seq + ",\"currentPage\":0}");

        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        JSONObject next = pc.next(4, 3);
        assertNotNull(next);
        // Until the PC confirms that page, previous sends nothing.
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, down);
        assertNull(pc.next(4, 2));
        reply("{\"act\":4,\"cmd\":20,\"status\":5,\"seq\":" + next.getInt("seq") + ",\"currentPage\":1}");
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, down);
        assertNotNull(pc.next(4, 2));
    }

    @Test
    public void wpsPageTurnerSendsPreviousAsCmd14AndNextAsCmd15() throws Exception {
        Activity activity = openWps();
        activity.findViewById(R.id.turn_page_prev_button).performClick();
        assertNotNull(pc.next(4, 14));
        activity.findViewById(R.id.turn_page_next_button).performClick();
        assertNotNull(pc.next(4, 15));
    }

    @Test
    public void penToggleOnShowsThePadAndSendsTheCursorThenOffResets() throws Exception {
        Activity activity = openWps();
        // The page turner adds the pen toggle as the last button of the tool bar.
        ViewGroup bar = (ViewGroup) activity.findViewById(R.id.link_course_ware_tools_view)
                .findViewWithTag(PresentationCommand.STOP_PRESENTATION).getParent();
        View pen = bar.getChildAt(bar.getChildCount() - 1);
        View pad = activity.findViewById(R.id.turn_page_laser_pen_remote_view);

        pen.performClick();
        assertEquals(View.VISIBLE, pad.getVisibility());
        assertEquals(4, pc.next(10, 0).getInt("cursor"));
        pen.performClick();
        assertEquals(View.GONE, pad.getVisibility());
        assertNotNull(pc.next(10, 2));
    }

    /**
     * The presentation after the PC answered the play command with WPS (cmd 100 status 2): the
     * page turner starts the show (cmd 12), which the PC reports open (cmd 24 status 1).
     */
    private Activity openWps() throws Exception {
        pc = new FakePc();
        Activity activity = play(pc, -1, "{\"act\":4,\"cmd\":100,\"status\":2}");
        assertNotNull(pc.next(4, 12));
        reply("{\"act\":4,\"cmd\":24,\"status\":1}");
        return activity;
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
    private static CourseWarePresentationActivity play(FakePc pc, int action, String answer) throws Exception {
        CourseWarePresentationActivity activity = start(action);
        assertNotNull(pc.next(4, action));
        reply(answer);
        return activity;
    }

    /** A PC reply, then the main looper runs what it posted. */
    private static void reply(String json) throws Exception {
        FakePc.reply(json);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
