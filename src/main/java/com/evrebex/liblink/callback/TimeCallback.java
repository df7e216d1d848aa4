/*
 * Callback for named ticks: a current time, a min-max range, or an end time.
 */
package com.evrebex.liblink.callback;

public interface TimeCallback {
    void onTick(String name, int time);

    void onTickRange(String name, int min, int max);

    void onTickEnd(String name, int time);
}
