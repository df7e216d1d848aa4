/*
 * UI-thread half of BaseFileFragment.refreshList. It tells the category list to refresh and skips
 * fragments that never bound a list view, such as ImageFragment.
 */
package com.evrebex.liblink.filebrowse;

class ListRefreshRunnable implements Runnable {

    private final BaseFileFragment fragment;

    ListRefreshRunnable(BaseFileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.categoryListView != null) {
            fragment.categoryListView.refreshList();
        }
    }
}
