/*
 * Sets its FloatingHintView's alpha to 0.5 for any message it receives; FloatingHintView builds it
 * on the main looper, so the change runs on the UI thread.
 */
package com.evrebex.liblink.view.window;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class HintHandler extends Handler {
  final FloatingHintView owner;

  HintHandler(FloatingHintView owner, Looper looper) {
    super(looper);
    this.owner = owner;
  }

  @Override
  public void handleMessage(Message message) {
    this.owner.setAlpha(0.5f);
  }
}
