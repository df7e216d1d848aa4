package com.evrebex.link.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The connect screen's ad bar comes from ads.example (HTTP stand-in) and opens its link.
 */
@RunWith(RobolectricTestRunner.class)
public class AdBarTest {

    @Test
    public void adBarShowsServedAdAndOpensItsLink() throws Exception {
        RemoteControlActivity activity = Robolectric.buildActivity(RemoteControlActivity.class).setup().get();
        for (int i = 0; i < 100 && activity.adTipsLayout.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertEquals(View.VISIBLE, activity.adTipsLayout.getVisibility());
        assertEquals("Remote control tips", activity.adTitleView.getText().toString());
        assertEquals("Open", activity.adSubView.getText().toString());

        activity.adTipsLayout.performClick();
        Intent open = null;
        for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null;
             next = shadowOf(activity).getNextStartedActivity()) {
            if (MessageDetailActivity.class.getName().equals(next.getComponent().getClassName())) {
                open = next;
            }
        }
        assertEquals("https://docs.example/news/tips", open.getStringExtra("WEB_LOAD_URL"));
    }
}
