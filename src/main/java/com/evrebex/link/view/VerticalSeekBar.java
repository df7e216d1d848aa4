package com.evrebex.link.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical slider from 0 (bottom) to 100 (top): the part below the thumb is drawn in the
 * selected colour, the part above in the unselected colour.
 */
public class VerticalSeekBar extends View {
    private static final int MAX = 100;
    private int progress = 50;
    private int selectColor = 0xFF2EA7E0;
    private int unSelectColor = 0xFF888888;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSeekBarChangeListener listener;

    public VerticalSeekBar(Context context) {
        this(context, null);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUnSelectColor(int color) {
        unSelectColor = color;
        invalidate();
    }

    public void setOnSlideChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setProgress(int value) {
        value = Math.max(0, Math.min(MAX, value));
        if (value != progress) {
            progress = value;
            invalidate();
            if (listener != null) {
                listener.onProgressChanged(this, progress);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getWidth() / 2f;
        float cx = getWidth() / 2f;
        float top = getPaddingTop() + radius;
        float bottom = getHeight() - getPaddingBottom() - radius;
        float thumbY = bottom - (bottom - top) * progress / MAX;
        paint.setStrokeWidth(Math.max(2f, radius / 4f));
        paint.setColor(unSelectColor);
        canvas.drawLine(cx, top, cx, thumbY, paint);
        paint.setColor(selectColor);
        canvas.drawLine(cx, thumbY, cx, bottom, paint);
        canvas.drawCircle(cx, thumbY, radius * 0.8f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float radius = getWidth() / 2f;
        float top = getPaddingTop() + radius;
        float bottom = getHeight() - getPaddingBottom() - radius;
        if (bottom > top) {
            setProgress(Math.round((bottom - event.getY()) * MAX / (bottom - top)));
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this, progress);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this, progress);
                }
                break;
            default:
                break;
        }
        return true;
    }

    public interface OnSeekBarChangeListener {
        void onStartTrackingTouch(VerticalSeekBar seekBar, int progress);

        void onProgressChanged(VerticalSeekBar seekBar, int progress);

        void onStopTrackingTouch(VerticalSeekBar seekBar, int progress);
    }
}
