package com.evrebex.liblink.activities;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evrebex.liblink.R;
import com.evrebex.liblink.event.PresentationCommand;
import com.evrebex.liblink.link.FakePc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StopPresentationTest {

    @Test
    public void stopSendsStopCommandAndLeavesPresentation() throws Exception {
        FakePc pc = new FakePc();
        // The PC opened the PPT (cmd 100 status 1): a state sync controller takes over.
        CourseWarePresentationActivity activity =
                CourseWarePresentationActivityTest.play(pc, 18, "{\"act\":4,\"cmd\":100,\"status\":1}");

        // The tool bar's end button.
        activity.findViewById(R.id.link_course_ware_tools_view)
                .findViewWithTag(PresentationCommand.STOP_PRESENTATION).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(pc.next(4, 1));
        assertTrue(activity.isFinishing());
    }
}
