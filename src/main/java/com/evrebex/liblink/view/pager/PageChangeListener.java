/*
 * Keeps BaseEditPager in step with ViewPager's page events. On selection it stores the 1-based
 * page number and activates the view whose id is the selected position; if a page is then active,
 * it notifies the subclass and resets that page's tool to SELECTOR. On scroll-state changes it
 * records the state, and when the pager goes idle after a resize cut a settle short, it posts a
 * scroll back to the current item.
 */
package com.evrebex.liblink.view.pager;

import android.support.v4.view.ViewPager;

import com.evrebex.liblink.view.shape.ShapeType;

class PageChangeListener implements ViewPager.OnPageChangeListener {
  final BaseEditPager owner;

  PageChangeListener(BaseEditPager owner) {
    this.owner = owner;
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
  }

  @Override
  public void onPageSelected(int position) {
    // Position 0 is stored as page 1, the numbering that setCurrentPage uses.
    this.owner.currentIndex = position + 1;
    BaseEditPager pager = this.owner;
    pager.activateView(this.owner.findViewById(position), false);
    if (this.owner.activeView != null) {
      this.owner.onPageChanged(position);
      this.owner.activeView.setToolType(ShapeType.SELECTOR);
    }
  }

  @Override
  public void onPageScrollStateChanged(int state) {
    this.owner.scrollState = state;
    // State 0 is SCROLL_STATE_IDLE.
    if (state == 0 && this.owner.wasDragging) {
      this.owner.wasDragging = false;
      this.owner.post(new ScrollToCurrentRunnable(this));
    }

    BaseEditPager pager = this.owner;
    pager.notifyScrollState(state);
  }
}
