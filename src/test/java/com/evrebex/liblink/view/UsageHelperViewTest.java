package com.evrebex.liblink.view;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.evrebex.liblink.R;
import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.activities.TouchPadActivity;
import com.evrebex.liblink.model.RemoteDevice;
import com.evrebex.liblink.util.CacheStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UsageHelperViewTest {

    @Test
    public void firstUsageOverlayShowsUntilGotItThenNeverAgain() {
        RemoteControlBaseApplication.getApp().setUserInfo(new RemoteDevice());
        CacheStore.remove("TOUCH_PAD");
        Activity first = Robolectric.buildActivity(TouchPadActivity.class).setup().get();
        // The overlay (its layout holds this button) goes with "got it".
        View gotIt = first.findViewById(R.id.link_got_how_to_use_button);
        assertNotNull(gotIt);
        gotIt.performClick();
        assertNull(first.findViewById(R.id.link_got_how_to_use_button));
        assertTrue(CacheStore.getBoolean("TOUCH_PAD", false));

        Activity second = Robolectric.buildActivity(TouchPadActivity.class).setup().get();
        assertNull(second.findViewById(R.id.link_got_how_to_use_button));
    }
}
