package com.evrebex.liblink.courseware.detail;

import static org.junit.Assert.assertEquals;

import com.evrebex.liblink.link.FakePc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlackScreenTest {

    @Test
    public void blackScreenOnAndOffSendCmd5WithState1Then0() throws Exception {
        FakePc pc = new FakePc();
        CoursewareDetailFragment fragment = CoursewareDetailFragmentTest.openPlayingSlides(pc);

        // The black screen button on, then off again on the same page.
        fragment.setBlackScreen(true, false);
        assertEquals(1, pc.next(4, 5).getInt("state"));
        fragment.setBlackScreen(false, false);
        assertEquals(0, pc.next(4, 5).getInt("state"));
    }
}
