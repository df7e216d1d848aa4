/*
 * Draws a chevron of two round-capped stroked lines, scaled to the drawable's bounds, pointing
 * right by default or left when mirrored. The constructor sets up a white paint, and
 * setHighlighted swaps that paint's color and asks for a redraw.
 */
package com.evrebex.liblink.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.evrebex.liblink.R;
import com.evrebex.liblink.RemoteControlBaseApplication;

public class ChevronDrawable extends Drawable {
    private Paint paint;
    /**
     * Fraction of the width where the two open ends sit; the tip sits at 1 - ratio, so the default
     * 0.35 puts the ends at 35% and the tip at 65% of the width.
     */
    private float ratio;
    private boolean mirrored;

    public ChevronDrawable() {
        super();
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        ratio = 0.35f;
    }

    public ChevronDrawable(boolean mirror, float incline) {
        this();
        mirrored = mirror;
        ratio = incline;
    }

    public void setHighlighted(boolean highlight) {
        if (highlight) {
            Context context = RemoteControlBaseApplication.getApplicationContext();
            paint.setColor(context.getResources().getColor(R.color.annotation_blue));
        } else {
            paint.setColor(Color.WHITE);
        }

        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        final int w = getBounds().width(), h = getBounds().height();
        // Stroke width follows the bounds by integer division, so a 48 px wide bound gives a 4 px
        // stroke and anything under 12 px gives 0.
        paint.setStrokeWidth(w / 12);
        if (mirrored) {
            // Mirroring swaps the x ends so the tip is on the left; e.g. w=100, ratio 0.35: both
            // lines run from x=65 (at 30% and 70% of the height) to the tip at x=35, mid-height.
            canvas.drawLine(w * (1 - ratio), h * 0.3f, w * ratio, h / 2, paint);
            canvas.drawLine(w * (1 - ratio), h * 0.7f, w * ratio, h / 2, paint);
        } else {
            canvas.drawLine(w * ratio, h * 0.3f, w * (1 - ratio), h / 2, paint);
            canvas.drawLine(w * ratio, h * 0.7f, w * (1 - ratio), h / 2, paint);
        }
    }

    @Override
    public void setAlpha(int i) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }
}
