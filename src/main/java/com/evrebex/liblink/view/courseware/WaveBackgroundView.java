package com.evrebex.liblink.view.courseware;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Background of the play button: rings in the mode's colour spread out from the centre while
 * waving.
 */
public class WaveBackgroundView extends View {

    private static final int FRAME_DELAY = 40;
    private static final int WAVE_COUNT = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color = 0xFF2E9BE0;
    private boolean waving;
    private float phase;

    public WaveBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startWave() {
        waving = true;
        invalidate();
    }

    public void startWave(int color) {
        this.color = color;
        startWave();
    }

    public void stopWave() {
        waving = false;
        phase = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!waving) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float max = (float) Math.hypot(cx, cy);
        for (int i = 0; i < WAVE_COUNT; i++) {
            float f = (phase + i / (float) WAVE_COUNT) % 1f;
            paint.setColor(color);
            paint.setAlpha((int) (120 * (1f - f)));
            canvas.drawCircle(cx, cy, max * f, paint);
        }
        phase = (phase + 0.01f) % 1f;
        postInvalidateDelayed(FRAME_DELAY);
    }
}
