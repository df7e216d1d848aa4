package com.evrebex.liblink.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evrebex.liblink.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewCoursePlayActivityTest {

    @Test
    public void switchedModeIsStartedAndComesBackNextTime() {
        NewCoursePlayActivity first = Robolectric.buildActivity(NewCoursePlayActivity.class).setup().get();
        TextView hint = (TextView) first.findViewById(R.id.link_course_ware_presentation_hint_view);
        // A newer server starts with the courseware mode; "choose another" moves on to the slides.
        assertEquals(first.getString(R.string.link_course_en_title), hint.getText().toString());
        first.findViewById(R.id.link_course_ware_presentation_switch_view).performClick();
        assertEquals(first.getString(R.string.link_course_ppt_title), hint.getText().toString());

        // A tap on the play button opens the presentation with play action 18 (slides).
        View play = first.findViewById(R.id.link_course_ware_presentation_play_view);
        long now = SystemClock.uptimeMillis();
        play.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        play.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        Intent started = shadowOf(first).getNextStartedActivity();
        assertEquals(CourseWarePresentationActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(18, started.getIntExtra("play_action", 0));

        // The next visit starts with the slides again.
        NewCoursePlayActivity second = Robolectric.buildActivity(NewCoursePlayActivity.class).setup().get();
        TextView hint2 = (TextView) second.findViewById(R.id.link_course_ware_presentation_hint_view);
        assertEquals(second.getString(R.string.link_course_ppt_title), hint2.getText().toString());
    }
}
