package com.evrebex.liblink.courseware.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.evrebex.liblink.event.GestureEvent;
import com.evrebex.liblink.link.FakePc;
import com.evrebex.liblink.manager.CourseWarePolicyManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class CoursewareDetailFragmentTest {

    @Test
    public void slideNextAndPreviousSendCmd3And2OnlyOnceThePcConfirmedThePage() throws Exception {
        FakePc pc = new FakePc();
        openPlayingSlides(pc);

        EventBus.getDefault().post(GestureEvent.CLICK_TO_NEXT);
        JSONObject next = pc.next(4, 3);
        assertNotNull(next);
        // Until the PC confirms that page, previous sends nothing.
        EventBus.getDefault().post(GestureEvent.CLICK_TO_PREV);
        assertNull(pc.next(4, 2));
        FakePc.reply("{\"act\":4,\"cmd\":20,\"status\":5,\"seq\":" + next.getInt("seq") + ",\"currentPage\":1}");
        Thread.sleep(500);
        EventBus.getDefault().post(GestureEvent.FLING_PREVIEW);
        assertNotNull(pc.next(4, 2));
    }

    /** Opens the slide page as the courseware screen does, with the PC playing the show (seq 1). */
    static CoursewareDetailFragment openPlayingSlides(FakePc pc) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 500);
        CourseWarePolicyManager.getInstance().setHandler(new Handler(Looper.getMainLooper()));
        // The PC answers the play command: slides (act 4 cmd 100 status 1), state controller.
        FakePc.reply("{\"act\":4,\"cmd\":100,\"status\":1}");
        Thread.sleep(500);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CoursewareDetailFragment fragment = new CoursewareDetailFragment();
        fragment.openDocument(0, null, 0);
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        CourseWarePolicyManager.getInstance().wakeWaiters();
        assertEquals(1, pc.next(4, 16).getInt("seq"));
        // The show is playing (cmd 20 status 1 for seq 1).
        FakePc.reply("{\"act\":4,\"cmd\":20,\"status\":1,\"seq\":1,\"currentPage\":0}");
        Thread.sleep(500);
        return fragment;
    }
}
