/*
 * UI-thread step of a page change: makes the mark view select the fragment's currentPage, read
 * when the task runs.
 */
package com.evrebex.liblink.courseware.detail;

class PageChangeRunnable implements Runnable {
    final PageChangeThread thread;

    PageChangeRunnable(PageChangeThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        thread.detail.markView.selectPenStroke(thread.detail.currentPage);
    }
}
