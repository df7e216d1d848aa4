/*
 * Inflates a layout and draws a filled circle behind its children, centered, with its size set by
 * BreathScanLayoutListener. When the breath attribute is true, which is the default, a
 * ValueAnimator swings a scale between 1 and 0.9 every 600 ms without end, and onDraw keeps
 * polling it by reposting an invalidate every 40 ms. When it is false, a touch listener triggers
 * redraws instead. While the view is pressed, the circle is always drawn at 0.9 of the radius.
 */
package com.evrebex.liblink.view.server;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.evrebex.liblink.R;

public class BreathScanView extends RelativeLayout {
    private ValueAnimator breathAnimator;
    private Paint paint;
    float radius;
    float centerX;
    float centerY;

    public BreathScanView(Context context)
    {
        this(context, null, 0);
    }

    public BreathScanView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public BreathScanView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.link_scan_breath, this);
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.BreathScanView);
        boolean breath = t.getBoolean(R.styleable.BreathScanView_breath, true);
        t.recycle();
        initBreath(breath);

        // ViewGroups skip onDraw by default, so this is needed for the circle to be painted.
        setWillNotDraw(false);
    }

    private void initBreath(boolean breath) {
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.server_breath_bg));
        getViewTreeObserver().addOnGlobalLayoutListener(
                new BreathScanLayoutListener(this));
        if (breath) {
            breathAnimator = ValueAnimator.ofFloat(1f, 0.9f);
            breathAnimator.setDuration(600);
            breathAnimator.setRepeatMode(ValueAnimator.REVERSE);
            breathAnimator.setRepeatCount(ValueAnimator.INFINITE);
            breathAnimator.start();
            invalidate();
        } else {
            setOnTouchListener(new BreathScanTouchListener(this));
        }

        setFocusable(true);
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        // A new filter on each draw turns on anti-aliasing and bitmap filtering for the circle
        // edge.
        c.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG));
        if (isPressed()) {
            c.drawCircle(centerX, centerY, radius * 0.9f, paint);
            // Redrawing keeps going while pressed, so the return to full size is picked up after
            // release.
            postInvalidateDelayed(40);
        } else {
            if (breathAnimator != null) {
                // The animated value comes back boxed as a Float between 0.9 and 1.
                float s = (Float) breathAnimator.getAnimatedValue();
                c.drawCircle(centerX, centerY, radius * s, paint);
                postInvalidateDelayed(40);
            } else {
                // Without the animator, the circle is drawn at full radius and no further redraws
                // are scheduled.
                c.drawCircle(centerX, centerY, radius, paint);
            }
        }
    }
}
