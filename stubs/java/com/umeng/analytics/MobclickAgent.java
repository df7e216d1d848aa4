package com.umeng.analytics;

import android.content.Context;

// Stand-in for Umeng analytics: events are accepted and dropped; nothing is recorded.
public class MobclickAgent {

    public static void onEvent(Context context, String eventId, String label) {
    }
}
