/*
 * Runs a page jump posted by setCurrentPage on the UI thread. It activates the target page with
 * the binding reset, moves the pager there, then clears scrollPending and wakes any
 * ToolTypeUpdater waiting on the pager.
 */
package com.evrebex.liblink.view.pager;

import android.view.View;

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
    // targetPage is 1-based and view ids are 0-based positions, so page 1 looks up id 0; a page
    // not yet created is skipped here.
    View v = this.host.findViewById(this.targetPage - 1);
    if (v != null) {
      this.host.activateView(v, true);
    }

    this.host.setCurrentItem(this.targetPage - 1, this.smooth);
    // Cleared under the monitor that ToolTypeUpdater checks it under, before the wake-up.
    synchronized (this.host) {
      this.host.scrollPending = false;
      this.host.notifyAll();
    }
  }
}
