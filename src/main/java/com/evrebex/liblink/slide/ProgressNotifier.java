/*
 * Reports the manager's progress value to each registered SlideListener on a new thread, so
 * listeners run off the caller's thread.
 */
package com.evrebex.liblink.slide;

class ProgressNotifier extends Thread {

    final TaskManager manager;

    ProgressNotifier(TaskManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        for (TaskManager.SlideListener listener : manager.listeners) {
            listener.onProgress(manager.progress);
        }
    }
}
