package com.evrebex.liblink.util;

import android.content.Context;

import com.evrebex.liblink.RemoteControlBaseApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Usage statistics: every event goes to the analytics agent as an id with an optional label.
 */
public class EventTracker {
    /** Start times of running duration events, by id. */
    private static final Map<String, Long> EVENT_STARTS = new HashMap<String, Long>();

    public static void onEvent(String id) {
        onEvent(RemoteControlBaseApplication.getApplicationContext(), id);
    }

    public static void onEvent(Context context, String id) {
        MobclickAgent.onEvent(context, id, null);
    }

    public static void onEvent(Context context, String id, String label) {
        MobclickAgent.onEvent(context, id, label);
    }

    /** Attributes are sent as the label text. */
    public static void onEvent(Context context, String id, Map<String, String> attributes) {
        MobclickAgent.onEvent(context, id, attributes == null ? null : attributes.toString());
    }

    /** An event with attributes and a counted value such as a duration in ms. */
    public static void onEventValue(Context context, String id, Map<String, String> attributes, int value) {
        Map<String, String> map = attributes == null ? new HashMap<String, String>() : new HashMap<String, String>(attributes);
        map.put("value", String.valueOf(value));
        onEvent(context, id, map);
    }

    public static void onEventBegin(String id) {
        synchronized (EVENT_STARTS) {
            EVENT_STARTS.put(id, System.currentTimeMillis());
        }
    }

    /** Ends a duration event; its length in ms is the label, or the given label when set. */
    public static void onEventEnd(Context context, String id, String label) {
        Long start;
        synchronized (EVENT_STARTS) {
            start = EVENT_STARTS.remove(id);
        }
        if (start != null) {
            onEvent(context, id, label != null ? label : String.valueOf(System.currentTimeMillis() - start));
        }
    }

    /** Reports each label of a chain from index start on. */
    public static void trackEventChain(Context context, List<String> labels, int start, String id) {
        for (int i = start; i < labels.size(); i++) {
            onEvent(context, id, labels.get(i));
        }
    }

    /** Events are handed over as they happen, so nothing is left to flush at exit. */
    public static void onKillProcess(Context context) {
    }
}
