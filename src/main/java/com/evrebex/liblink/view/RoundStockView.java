/*
 * An ImageView that draws an upload ring: a full circle in the normal color, then an arc in the
 * progress color that starts at 12 o'clock and grows clockwise by 3.6 degrees per percent. The
 * ring uses the small stroke and small finish animation by default; initStrokeWidth switches both
 * to the large variants and sizes the ring from a dimension, while setRoundSize sets the ring
 * bounds from a given size. Once marked finished, progress updates are ignored and onDraw falls
 * back to plain ImageView drawing; either the frame animation starts or the view is hidden.
 * showStatusIdle and showUploading clear the finished flag again.
 */
package com.evrebex.liblink.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evrebex.liblink.R;
import com.evrebex.liblink.callback.ActionCallback;

/**
 * 圆形加载图案
 */
public class RoundStockView extends ImageView {

    private int progress;
    private int animationRes;
    ActionCallback animationFinishedListener;
    private Paint paint;
    private RectF arcBounds;
    private boolean finished;
    /**
     * Stroke widths in pixels; the arc bounds are always inset by the small width.
     */
    private final int strokeWidthSmall = 4, strokeWidthLarge = 8;
    private int size;
    /**
     * In Canvas arcs 0 degrees points to 3 o'clock, so -90 starts the arc at the top.
     */
    private final int startAngle = -90;

    public RoundStockView(Context context) {
        super(context);
        initPaint();
    }

    public RoundStockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public RoundStockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public void setStatus(int percent) {
        setVisibility(VISIBLE);
        // After setStatusFinished, percentages are dropped until showStatusIdle or showUploading
        // resets the finished flag.
        if (!finished) {
            progress = percent;
            invalidate();
        }
    }

    public void setOnUploadAnimationFinishedListener(ActionCallback animationFinishedListener) {
        this.animationFinishedListener = animationFinishedListener;
    }

    @SuppressLint("NewApi")
    public void setStatusFinished(boolean animateFinished) {
        setVisibility(VISIBLE);
        finished = true;
        if (animateFinished) {
            // StockAnimation loads the animation-list drawable and starts a StockAnimationThread
            // with its frame count.
            new StockAnimation(animationRes).start();
        } else {
            setVisibility(INVISIBLE);
        }
    }

    @SuppressLint("NewApi")
    public void showStatusIdle() {
        setVisibility(VISIBLE);
        finished = false;
        // Clears any background drawable so only the drawn ring remains.
        setBackgroundData(null);
    }


    public void setRoundSize(int size) {
        this.size = size;
        // The stroke is centered on the path, so the inset keeps it inside the view. For example,
        // size 100 gives bounds (4,4,96,96); with the large stroke of 8, half its width, 4, just
        // reaches the edge.
        arcBounds = new RectF(strokeWidthSmall, strokeWidthSmall, this.size - strokeWidthSmall, this.size - strokeWidthSmall);
    }

    public void initStrokeWidth() {
        paint.setStrokeWidth(strokeWidthLarge);
        animationRes = R.drawable.large_finish_animation;
        size = getResources().getDimensionPixelSize(R.dimen.file_multi_images_upload_status_size);
        // Called after setRoundSize, this replaces those bounds with ones based on the dimension
        // resource.
        arcBounds = new RectF(strokeWidthSmall, strokeWidthSmall, this.size -strokeWidthSmall, this.size - strokeWidthSmall);
    }

    @SuppressLint("NewApi")
    class StockAnimation {
        final RoundStockView outer = RoundStockView.this;
        AnimationDrawable animationDrawable;

        public StockAnimation(int animationRes) {
            // The resource must be an animation-list, or the cast fails.
            animationDrawable = (AnimationDrawable) getResources().getDrawable(animationRes);
        }

        public void start() {
            int count = animationDrawable.getNumberOfFrames();
            new StockAnimationThread(this, count).start();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (finished) {
            super.onDraw(canvas);
            return;
        }
        // Before setRoundSize or initStrokeWidth there are no bounds, so nothing is drawn.
        if (canvas == null || paint == null || arcBounds == null) {
            return;
        }
        paint.setColor(getResources().getColor(R.color.file_uploading_normal_color));
        canvas.drawArc(arcBounds, 0, 360, false, paint);

        paint.setColor(getResources().getColor(R.color.file_uploading_color));
        // For example, 25 percent sweeps 90 degrees, from the top to the 3 o'clock point.
        canvas.drawArc(arcBounds, startAngle, 3.6f * progress, false, paint);
    }

    @SuppressLint("NewApi")
    private void initPaint() {
        finished = false;
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.file_uploading_color));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidthSmall);
        paint.setAntiAlias(true);
        animationRes = R.drawable.small_finish_animation;
    }

    public void showUploading() {
        finished = false;
        setVisibility(VISIBLE);
    }

    @SuppressWarnings("deprecation")
    final void setBackgroundData(Drawable data) {
        // setBackground exists from API 16; older versions use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            this.setBackground(data);
        } else {
            this.setBackgroundDrawable(data);
        }
    }
}
