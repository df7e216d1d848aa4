package com.evrebex.liblink.courseware.detail;

import static com.evrebex.liblink.activities.CourseWarePresentationActivityTest.play;
import static com.evrebex.liblink.activities.CourseWarePresentationActivityTest.reply;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.evrebex.liblink.R;
import com.evrebex.liblink.activities.CourseWarePresentationActivity;
import com.evrebex.liblink.link.FakePc;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoursewareDetailFragmentTest {

    @Test
    public void volumeKeysSendNextAndPreviousOnlyOnceThePcConfirmedThePage() throws Exception {
        FakePc pc = new FakePc();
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
}
