/*
 * UI-thread step after LoadFilesTask finishes: passes the category label to the list view, then
 * refreshes the fragment's list and empty views.
 */
package com.evrebex.liblink.filebrowse;

class FileListUpdateRunnable implements Runnable {

    private final FileListFragment.LoadFilesTask task;

    FileListUpdateRunnable(FileListFragment.LoadFilesTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.fragment.categoryListView.setUmengEvent(task.category);
        task.fragment.updateView();
    }
}
