/*
 * Tells each registered SlideListener about one changed task on a new thread. ImageLoadPresenter's
 * onTaskChanged, for one, answers by posting a delayed reload to its own Handler.
 */
package com.evrebex.liblink.slide;

import com.evrebex.liblink.model.FileRecord;

class TaskNotifier extends Thread {

    final TaskManager manager;

    final FileRecord task;

    TaskNotifier(TaskManager manager, FileRecord task) {
        this.manager = manager;
        this.task = task;
    }

    @Override
    public void run() {
        for (TaskManager.SlideListener listener : manager.listeners) {
            listener.onTaskChanged(this.task);
        }
    }
}
