/*
 * Receives the pager's resize callback. If the pager was settling (scrollState 2), it aborts the
 * scroll animation and marks wasDragging so that the next idle state re-scrolls to the current
 * item; it then forwards to any callback set with setResizeCallback.
 */
package com.evrebex.liblink.view.pager;

import android.widget.Scroller;

import com.evrebex.liblink.input.LayoutWatcher;

class ResizeCallbackAdapter implements LayoutWatcher.SizeCallback {
  final BaseEditPager owner;

  ResizeCallbackAdapter(BaseEditPager owner) {
    this.owner = owner;
  }

  @Override
  public void bindViews() {
    // wasDragging is rewritten on every resize, so a resize outside settling clears it.
    this.owner.wasDragging = this.owner.scrollState == 2;
    if (this.owner.scrollState == 2) {
      ((Scroller) this.owner.scroller).abortAnimation();
    }

    if (this.owner.resizeCallback != null) {
      this.owner.resizeCallback.bindViews();
    }

  }
}
