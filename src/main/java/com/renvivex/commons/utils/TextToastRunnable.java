/*
 * Text counterpart of ResToastRunnable: on the main thread, under toastLock, the shared toast gets
 * new text and duration or is created from the task's context. Without either, nothing shows.
 */
package com.renvivex.commons.utils;

import android.widget.Toast;

class TextToastRunnable implements Runnable {

    final TextToastTask task;

    TextToastRunnable(TextToastTask task) {
        this.task = task;
    }

    public void run() {
        synchronized(ToastUtil.toastLock) {
            if(ToastUtil.currentToast != null) {
                ToastUtil.currentToast.setText(this.task.text);
                ToastUtil.currentToast.setDuration(this.task.duration);
            } else {
                if(this.task.context == null) {
                    return;
                }
                ToastUtil.currentToast = Toast.makeText(this.task.context, this.task.text, this.task.duration);
            }

            ToastUtil.currentToast.show();
        }
    }
}
