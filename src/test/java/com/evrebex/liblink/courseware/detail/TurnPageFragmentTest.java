package com.evrebex.liblink.courseware.detail;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.evrebex.liblink.R;
import com.evrebex.liblink.link.FakePc;
import com.evrebex.liblink.manager.CourseWarePolicyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TurnPageFragmentTest {

    @Test
    public void wpsPageTurnerSendsPreviousAsCmd14AndNextAsCmd15() throws Exception {
        FakePc pc = new FakePc();
        CourseWarePolicyManager.getInstance().setHandler(new Handler(Looper.getMainLooper()));
        // The PC answers the play command: WPS (act 4 cmd 100 status 2).
        FakePc.reply("{\"act\":4,\"cmd\":100,\"status\":2}");
        Thread.sleep(500);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TurnPageFragment fragment = new TurnPageFragment();
        fragment.openDocument(0, null, 0);
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertNotNull(pc.next(4, 12));
        // The PC reports the show open (cmd 24 status 1).
        FakePc.reply("{\"act\":4,\"cmd\":24,\"status\":1}");
        Thread.sleep(500);

        View view = fragment.getView();
        view.findViewById(R.id.turn_page_prev_button).performClick();
        assertNotNull(pc.next(4, 14));
        view.findViewById(R.id.turn_page_next_button).performClick();
        assertNotNull(pc.next(4, 15));
    }
}
