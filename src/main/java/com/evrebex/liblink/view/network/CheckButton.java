package com.evrebex.liblink.view.network;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The network check's start/stop button; while a check runs a spinning arc is drawn left of the text.
 */
public class CheckButton extends TextView {
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private boolean spinning;
    private float angle;

    public CheckButton(Context context) {
        this(context, null);
    }

    public CheckButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        arcPaint.setColor(getCurrentTextColor());
    }

    public void startSpinning() {
        spinning = true;
        invalidate();
    }

    public void stopSpinning() {
        spinning = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (spinning) {
            float size = getTextSize();
            float left = (getWidth() - getPaint().measureText(getText().toString())) / 2 - size * 1.5f;
            float top = (getHeight() - size) / 2;
            arcRect.set(left, top, left + size, top + size);
            canvas.drawArc(arcRect, angle, 270, false, arcPaint);
            angle = (angle + 10) % 360;
            postInvalidateOnAnimation();
        }
    }
}
