/*
 * Posted by loadDocument on the first page load. It applies a slide scale only when none is set
 * yet, reading slideScale from the params as a Float, or 0 if absent. If TaskManager has a fuid
 * for the page, both lists get it with pageRange, the mark view gets the page count, and the view
 * goes to the page without animation.
 */
package com.evrebex.liblink.courseware.detail;

import java.util.HashMap;

class PageLoadRunnable implements Runnable {

    final CoursewareDetailFragment detail;
    final HashMap pageParams;
    final int page;

    PageLoadRunnable(CoursewareDetailFragment detail, HashMap pageParams, int page) {
        this.detail = detail;
        this.pageParams = pageParams;
        this.page = page;
    }

    @Override
    public void run() {
        if (detail.slideScale == 0) {
            detail.slideScale = pageParams.containsKey("slideScale") ?
                    (Float)pageParams.get("slideScale") : 0 ;
            detail.applySlideScale(detail.slideScale);
        }
        String firstPageUrl = detail.document.getFuid(page) ;
        if (firstPageUrl != null) {
            detail.pptList.setPageData(firstPageUrl, detail.pageRange);
            detail.horizontalList.setPageData(firstPageUrl, detail.pageRange);
            detail.markView.setTotalPage(detail.pageRange.length);
            detail.goToPage(page, false);
        }
    }
}
