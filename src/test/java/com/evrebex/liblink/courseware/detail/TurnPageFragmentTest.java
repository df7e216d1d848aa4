package com.evrebex.liblink.courseware.detail;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.evrebex.liblink.R;
import com.evrebex.liblink.activities.CourseWarePresentationActivityTest;
import com.evrebex.liblink.link.FakePc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TurnPageFragmentTest {

    @Test
    public void wpsPageTurnerSendsPreviousAsCmd14AndNextAsCmd15() throws Exception {
        FakePc pc = new FakePc();
        Activity activity = openWps(pc);
        activity.findViewById(R.id.turn_page_prev_button).performClick();
        assertNotNull(pc.next(4, 14));
        activity.findViewById(R.id.turn_page_next_button).performClick();
        assertNotNull(pc.next(4, 15));
    }

    /**
     * The presentation after the PC answered the play command with WPS (cmd 100 status 2): the
     * page turner starts the show (cmd 12), which the PC reports open (cmd 24 status 1).
     */
    static Activity openWps(FakePc pc) throws Exception {
        Activity activity = CourseWarePresentationActivityTest.play(pc, -1, "{\"act\":4,\"cmd\":100,\"status\":2}");
        assertNotNull(pc.next(4, 12));
        CourseWarePresentationActivityTest.reply("{\"act\":4,\"cmd\":24,\"status\":1}");
        return activity;
    }
}
