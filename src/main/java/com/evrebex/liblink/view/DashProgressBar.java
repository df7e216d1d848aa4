package com.evrebex.liblink.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Timer;

/**
 * Indeterminate progress line: five dashes run from left to right and wrap around.
 */
public class DashProgressBar extends View {
    private static final long FRAME_MS = 30;
    // Set by ProgressLayoutListener once the width is known.
    int dashWidth;
    int[] dashOffsets = new int[5];
    private final Paint paint = new Paint();
    private Timer timer;

    public DashProgressBar(Context context) {
        this(context, null);
    }

    public DashProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFFFFFF);
        getViewTreeObserver().addOnGlobalLayoutListener(new ProgressLayoutListener(this));
    }

    void startAnimation() {
        if (timer == null) {
            timer = new Timer(true);
            timer.schedule(new ProgressRedrawTask(this), 0, FRAME_MS);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int step = Math.max(1, width / 150);
        for (int i = 0; i < dashOffsets.length; i++) {
            canvas.drawRect(dashOffsets[i], 0, dashOffsets[i] + dashWidth, getHeight(), paint);
            dashOffsets[i] += step;
            if (dashOffsets[i] > width) {
                dashOffsets[i] = -dashWidth;
            }
        }
    }

    public void stopAnimation() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }
}
