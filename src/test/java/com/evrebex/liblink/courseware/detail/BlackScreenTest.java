package com.evrebex.liblink.courseware.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.evrebex.liblink.R;
import com.evrebex.liblink.event.PresentationCommand;
import com.evrebex.liblink.link.FakePc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlackScreenTest {

    @Test
    public void penToggleOnShowsThePadAndSendsTheCursorThenOffResets() throws Exception {
        FakePc pc = new FakePc();
        Activity activity = TurnPageFragmentTest.openWps(pc);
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
}
