/*
 * Snaps the pager's scroll to the current item's page boundary: width 1080 and item 2 scroll to x
 * = 2160.
 */
package com.evrebex.liblink.view.pager;

class ScrollToCurrentRunnable implements Runnable {
  final PageChangeListener owner;

  ScrollToCurrentRunnable(PageChangeListener owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    BaseEditPager pager = this.owner.owner;
    pager.scrollTo(pager.getWidth() * pager.getCurrentItem(), 0);
  }
}
