/*
 * Carries a string resource id, duration and context; run posts a ResToastRunnable over this task
 * to the main-thread handler.
 */
package com.renvivex.commons.utils;

import android.content.Context;

final class ResToastTask implements Runnable {

    final int resId;

    final int duration;

    final Context context;

    ResToastTask(int resId, int duration, Context context) {
        this.resId = resId;
        this.duration = duration;
        this.context = context;
    }

    public void run() {
        ToastUtil.mainHandler.post(new ResToastRunnable(this));
    }
}
