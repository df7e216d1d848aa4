/*
 * Tears down the pager's pages. It drops the active page from AnnotationManager's listeners, calls
 * resetBoard on every child, detaches the resize watcher and releases the touch dispatcher;
 * releaseChildren submits it to BackgroundExecutor.
 */
package com.evrebex.liblink.view.pager;

import com.evrebex.liblink.manager.AnnotationManager;
import com.evrebex.liblink.view.annotation.PlainWhiteboardView;

class ReleaseChildrenRunnable implements Runnable {
  final BaseEditPager owner;

  ReleaseChildrenRunnable(BaseEditPager owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    AnnotationManager.getInstance().removeListener(this.owner.activeView);
    int count = this.owner.getChildCount();

    for (int i = 0; i < count; ++i) {
      PlainWhiteboardView v = (PlainWhiteboardView) this.owner.getChildAt(i);
      v.resetBoard();
    }

    this.owner.resizeHelper.detach();
    this.owner.gestureHandler.release();
  }
}
