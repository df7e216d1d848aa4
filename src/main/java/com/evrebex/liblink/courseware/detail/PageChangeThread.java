/*
 * Background thread started by goToPage: it writes currentPage right away, then blocks on the
 * fragment's monitor until getActivity() is non-null, checking again after each wake-up. It then
 * posts the mark-view update to the UI thread and scrolls both thumbnail lists from this thread.
 */
package com.evrebex.liblink.courseware.detail;

class PageChangeThread extends Thread {
    final CoursewareDetailFragment detail;
    final int page ;

    final boolean animate;

    PageChangeThread(CoursewareDetailFragment detail, int page, boolean animate) {
        super();
        this.detail = detail;
        this.page = page;
        this.animate = animate;
    }

    @Override
    public void run() {
        // 设置当前页码
        detail.currentPage = page ;
        synchronized (detail) {
            while (detail.getActivity() == null) {
                try {
                    detail.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        detail.getActivity().runOnUiThread(new PageChangeRunnable(this));
        detail.scrollToPage(detail.currentPage, animate);
    }
}
