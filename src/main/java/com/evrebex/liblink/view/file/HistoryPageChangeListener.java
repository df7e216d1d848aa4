package com.evrebex.liblink.view.file;

import android.support.v4.view.ViewPager;

import de.greenrobot.event.EventBus;

/**
 * Tells the history preview screen that another page is shown.
 */
class HistoryPageChangeListener implements ViewPager.OnPageChangeListener {
    final HistoryPreviewViewPager pager;

    HistoryPageChangeListener(HistoryPreviewViewPager pager) {
        this.pager = pager;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        EventBus.getDefault().post(HistoryPreviewViewPager.TouchAction.SCROLL);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
