package com.evrebex.liblink.view.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FloatingHintViewTest {

    @Test
    public void showFadesToHalfAfterThreeSeconds() {
        FloatingHintView view = new FloatingHintView(RuntimeEnvironment.getApplication());
        // The background comes from the aapt-built resource table.
        assertTrue(view.getBackground() instanceof ColorDrawable);
        view.show();
        assertEquals(1.0f, view.getAlpha(), 0f);
        shadowOf(Looper.getMainLooper()).idleFor(2900, TimeUnit.MILLISECONDS);
        assertEquals(1.0f, view.getAlpha(), 0f);
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        assertEquals(0.5f, view.getAlpha(), 0f);
    }
}
