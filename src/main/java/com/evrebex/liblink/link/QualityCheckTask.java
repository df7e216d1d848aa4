/*
 * Timer task that grades the frames its QualityStream sent since the previous run. Under 20
 * reports UNSTABLE at once; 20 to 29 reports it only after more than two weak runs since the last
 * good one; 30 or more clears that tally and reports GOOD.
 */
package com.evrebex.liblink.link;

import com.evrebex.liblink.util.PathConfig;

import java.util.TimerTask;

class QualityCheckTask extends TimerTask {
    final QualityStream owner;

    QualityCheckTask(QualityStream stream) {
        owner = stream;
    }

    @Override
    public void run() {
        if (owner.sentCount < 20) {
            owner.unstableCount++;
            if (owner.listener != null) {
                owner.listener.onQuality(PathConfig.StabilityLevel.UNSTABLE);
            }
        } else if (owner.sentCount < 30) {
            owner.unstableCount++;
            if (owner.unstableCount > 2) {
                if (owner.listener != null) {
                    owner.listener.onQuality(PathConfig.StabilityLevel.UNSTABLE);
                }
            }
        } else {
            owner.unstableCount = 0;
            if (owner.listener != null) {
                owner.listener.onQuality(PathConfig.StabilityLevel.GOOD);
            }
        }
        // Zeroed after every grade, so each run counts only one interval's frames.
        owner.sentCount = 0;
    }
}
