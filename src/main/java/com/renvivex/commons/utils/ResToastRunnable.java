/*
 * Runs on the main thread and, under ToastUtil.toastLock, reuses the single shared toast by
 * changing its text resource and duration, or creates it from the task's context. With neither a
 * toast nor a context, it shows nothing.
 */
package com.renvivex.commons.utils;

import android.widget.Toast;

class ResToastRunnable implements Runnable {

    final ResToastTask task;

    ResToastRunnable(ResToastTask task) {
        this.task = task;
    }

    public void run() {
        synchronized(ToastUtil.toastLock) {
            if(ToastUtil.currentToast != null) {
                ToastUtil.currentToast.setText(this.task.resId);
                ToastUtil.currentToast.setDuration(this.task.duration);
            } else {
                if(this.task.context == null) {
                    return;
                }

                ToastUtil.currentToast = Toast.makeText(this.task.context, this.task.resId, this.task.duration);
            }

            ToastUtil.currentToast.show();
        }
    }
}
