/*
 * Holds the text, duration and context for one toast; run hands a TextToastRunnable to the
 * main-looper handler.
 */
package com.renvivex.commons.utils;

import android.content.Context;

final class TextToastTask implements Runnable {

    final String text;

    final int duration;

    final Context context;

    TextToastTask(String text, int duration, Context context) {
        this.text = text;
        this.duration = duration;
        this.context = context;
    }

    public void run() {
        ToastUtil.mainHandler.post(new TextToastRunnable(this));
    }
}
