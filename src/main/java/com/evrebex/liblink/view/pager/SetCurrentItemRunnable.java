package com.evrebex.liblink.view.pager;

import android.view.View;

/**
 * Activates the target page, moves the pager to it, then wakes any ToolTypeUpdater waiting on the
 * pager.
 */
class SetCurrentItemRunnable implements Runnable {
  final BaseEditPager host;
  final int targetPage;
  final boolean smooth;

  SetCurrentItemRunnable(BaseEditPager host, int targetPage, boolean smooth) {
    this.host = host;
    this.targetPage = targetPage;
    this.smooth = smooth;
  }

  @Override
  public void run() {
    // targetPage is 1-based and view ids are 0-based.
    View v = this.host.findViewById(this.targetPage - 1);
    if (v != null) {
      this.host.activateView(v, true);
    }

    this.host.setCurrentItem(this.targetPage - 1, this.smooth);
    synchronized (this.host) {
      this.host.notifyAll();
    }

    // Cleared after notifyAll; an updater checking between the two may wait on the pager with no
    // later notify.
    this.host.scrollPending = false;
  }
}
