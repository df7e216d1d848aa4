package com.evrebex.liblink.activities;

import android.support.v4.view.ViewPager;

/**
 * Records the new index so the other preview listeners act on the visible item, then calls
 * refreshCheckBox.
 */
class PreviewPageChangeListener implements ViewPager.OnPageChangeListener {
    final PreviewActivity activity;

    PreviewPageChangeListener(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        activity.currentIndex = position;
        activity.refreshCheckBox();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
