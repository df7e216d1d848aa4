package com.evrebex.liblink.manager.mirror.capture;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BitrateAdjusterTest {

    @Test
    public void tenBadSecondsLowerTheRateAndTenGoodOnesRaiseItAgain() {
        final List<Integer> rates = new ArrayList<Integer>();
        BitrateAdjuster adjuster = new BitrateAdjuster(new BitrateAdjuster.BitrateListener() {
            @Override
            public void onBitrateChanged(int bitrate) {
                rates.add(bitrate);
            }
        });
        // 1280x720 at three bits per pixel.
        adjuster.setTargetBitrate(2764800);

        // Each second is one adjust() tick; over half the frames dropped for ten ticks -> 2/3.
        for (int tick = 0; tick < 10; tick++) {
            for (int i = 0; i < 10; i++) {
                adjuster.onFrameDropped();
            }
            adjuster.adjust();
        }
        assertEquals(1, rates.size());
        assertEquals(1843200, (int) rates.get(0));

        // Under a quarter dropped for ten ticks -> 9/8, capped at the target.
        for (int tick = 0; tick < 10; tick++) {
            for (int i = 0; i < 20; i++) {
                adjuster.onFrameSent();
            }
            adjuster.adjust();
        }
        assertEquals(2, rates.size());
        assertEquals(2073600, (int) rates.get(1));
    }
}
