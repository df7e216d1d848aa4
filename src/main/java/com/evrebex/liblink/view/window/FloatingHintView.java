/*
 * A 1-pixel overlay window added through WindowManager that dims itself a few seconds after it
 * appears. show adds it once at full opacity and schedules message 274 on a main-looper
 * HintHandler 3000 ms later, which sets the alpha to 0.5; hide removes the window. The visible
 * flag keeps addView and removeView paired.
 */
package com.evrebex.liblink.view.window;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.evrebex.liblink.R;

public class FloatingHintView extends RelativeLayout {
  private boolean visible;
  private WindowManager windowManager;
  private WindowManager.LayoutParams layoutParams;
  private Handler mHandler = new HintHandler(this, Looper.getMainLooper());

  public FloatingHintView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public FloatingHintView(Context context) {
    this(context, null, 0);
  }

  public FloatingHintView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  private void init(Context context) {
    windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    setBackgroundResource(R.color.transparent);
    setupWindowParams();
  }

  private void setupWindowParams() {
    layoutParams = new WindowManager.LayoutParams();
    // From Android O on, overlays use TYPE_APPLICATION_OVERLAY; older releases use TYPE_PHONE.
    // Both need the draw-over-other-apps permission.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
    } else {
      layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
    }
    layoutParams.format = PixelFormat.RGBA_8888;
    // The window never takes key focus, so input stays with the app below, and WATCH_OUTSIDE_TOUCH
    // delivers touches outside it as ACTION_OUTSIDE.
    layoutParams.flags = (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
    layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
    // 1 by 1 pixel, placed at the top-left corner.
    layoutParams.width = 1;
    layoutParams.height = 1;
    layoutParams.x = 0;
    layoutParams.y = 0;
  }

  /**
   * Does nothing if the view is already shown, so the same view is never added twice.
   */
  public void show() {
    if (!visible) {
      windowManager.addView(this, layoutParams);
      visible = true;
      setAlpha(1.0f);
      // Removing a message left over from an earlier show restarts the 3000 ms countdown to the
      // dim.
      mHandler.removeMessages(274);
      mHandler.sendEmptyMessageDelayed(274, 3000L);
    }
  }

  public void hide() {
    if (visible) {
      windowManager.removeView(this);
      visible = false;
    }
  }
}
