/*
 * Keeps TaskManager's bookkeeping in step with node events for file records. Added, moved and
 * selected nodes are taken off the running set, and their file names are pushed for another
 * attempt. A removed node is marked with state 1 and finished, and is counted toward slide
 * progress or toward progress for the current MIME type. Threads waiting on runningLock are woken
 * once the running set becomes empty.
 */
package com.evrebex.liblink.slide;

import com.evrebex.liblink.callback.NodeListener;
import com.evrebex.liblink.model.FileRecord;

class TaskStateHandler implements NodeListener {

    final TaskManager manager;

    TaskStateHandler(TaskManager manager) {
        this.manager = manager;
    }

    @Override
    public void onNodeAdded(FileRecord record) {
        removeRunning(record);
        enqueueRetry(record);
    }

    @Override
    public void onNodeMoved(FileRecord record, int newIndex) {
        removeRunning(record);
        enqueueRetry(record);
    }

    @Override
    public void onNodeSelected(FileRecord record) {
        removeRunning(record);
        enqueueRetry(record);
    }

    @Override
    public void onNodeRemoved(FileRecord record) {
        record.state = 1;
        // Only slide tasks also leave the running set here.
        if (manager.isSlideTask(record)) {
            manager.finishTask(record);
            ++manager.slideDoneCount;
            manager.notifyProgress();
            removeRunning(record);
        } else if (record.mimeType.equals(manager.currentMimeType)) {
            ++manager.typeDoneCount;
            manager.notifyTypeProgress();
            manager.finishTask(record);
        } else {
            manager.finishTask(record);
        }
    }

    private void removeRunning(FileRecord record) {
        manager.runningTasks.remove(record.path);
        if (manager.runningTasks.isEmpty()) {
            // Waiters on runningLock learn that nothing is running.
            synchronized (manager.runningLock) {
                manager.runningLock.notifyAll();
            }
        }
    }

    // A path is queued again at most twice.
    private void enqueueRetry(FileRecord record) {
        // Counts are keyed by path while the stack holds file names. For example, a path seen
        // three times is pushed on the first two events, with counts 1 and 2, and skipped on the
        // third.
        int retries = 0;
        if (manager.retryCounts.containsKey(record.path)) {
            retries = manager.retryCounts.get(record.path);
        }
        if (retries < 2) {
            manager.retryCounts.put(record.path, retries + 1);
            manager.retryStack.push(record.fileName);
        }
    }
}
