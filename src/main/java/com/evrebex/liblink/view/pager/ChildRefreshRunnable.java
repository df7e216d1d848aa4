/*
 * Calls saveCache on each child of the owning pager, casting each one to PlainWhiteboardView;
 * refreshChildren submits it to BackgroundExecutor.
 */
package com.evrebex.liblink.view.pager;

import com.evrebex.liblink.view.annotation.PlainWhiteboardView;

class ChildRefreshRunnable implements Runnable {
  final BaseEditPager owner;

  ChildRefreshRunnable(BaseEditPager owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    int count = this.owner.getChildCount();

    for (int i = 0; i < count; ++i) {
      PlainWhiteboardView v = (PlainWhiteboardView) this.owner.getChildAt(i);
      v.saveCache();
    }

  }
}
