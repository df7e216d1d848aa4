package com.evrebex.liblink.view.pager;

import com.evrebex.liblink.view.shape.ShapeType;

/**
 * Applies the latest toolType off the UI thread, first waiting for any pending setCurrentPage to
 * finish.
 */
class ToolTypeUpdater extends Thread {
  final BaseEditPager owner;

  ToolTypeUpdater(BaseEditPager owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    // The flag is set inside the thread, so two quick setToolType calls can still start two
    // updaters.
    this.owner.toolTypeUpdating = true;
    // The flag is read under the pager's monitor, where SetCurrentItemRunnable clears it before
    // its notifyAll, so the wake-up cannot come between the check and the wait.
    synchronized (this.owner) {
      if (this.owner.scrollPending) {
        try {
          // Wakes on SetCurrentItemRunnable's notifyAll; the wait is not in a loop, so it also
          // returns on a spurious wakeup.
          this.owner.wait();
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
    }

    this.owner.toolTypeUpdating = false;
    if (this.owner.activeView != null) {
      this.owner.activeView.setToolType(this.owner.toolType);
    }

    if (ShapeType.SELECTOR == this.owner.toolType) {
      this.owner.resetGesture(false);
    } else {
      this.owner.resetGesture(true);
    }

  }
}
