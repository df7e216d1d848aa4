package com.evrebex.liblink.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.evrebex.liblink.R;
import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.model.RemoteDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CourseWarePresentationActivityTest {

    @Test
    public void unansweredStartOffersRetryAfterTenSeconds() {
        RemoteControlBaseApplication.getApp().setUserInfo(new RemoteDevice());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseWarePresentationActivity.class);
        intent.putExtra("play_action", 18);
        intent.putExtra("play_hint", R.string.link_course_ppt_loading);
        CourseWarePresentationActivity activity =
                Robolectric.buildActivity(CourseWarePresentationActivity.class, intent).setup().get();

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
}
