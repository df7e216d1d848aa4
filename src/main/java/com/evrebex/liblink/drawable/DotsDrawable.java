/*
 * Draws three filled white dots, about 30% opaque (alpha 76 of 255), stacked vertically around the
 * middle of the bounds.
 */
package com.evrebex.liblink.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

public class DotsDrawable extends Drawable {
    private Paint dotPaint;

    public DotsDrawable() {
        super();
        dotPaint = new Paint();
        dotPaint.setColor(Color.WHITE);
        dotPaint.setAlpha(76);
        dotPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void draw(Canvas canvas) {
        final int w = getBounds().width() / 2, h = getBounds().height();
        // The radius is a twentieth of the height, and dot centers are three radii apart; e.g.
        // h=200 gives r=10 and centers at y=70, 100 and 130.
        final int r = h / 20;
        canvas.drawCircle(w, h / 2 - r * 3.0f, r, dotPaint);
        canvas.drawCircle(w, h / 2, r, dotPaint);
        canvas.drawCircle(w, h / 2 + r * 3.0f, r, dotPaint);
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
