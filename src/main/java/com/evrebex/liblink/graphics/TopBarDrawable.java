package com.evrebex.liblink.graphics;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Drag grip of a floating tool bar: three short horizontal lines in the middle.
 */
public class TopBarDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float lineGap;

    public TopBarDrawable(Resources resources) {
        float density = resources.getDisplayMetrics().density;
        paint.setStrokeWidth(2 * density);
        lineGap = 4 * density;
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float half = bounds.width() / 6f;
        for (int i = -1; i <= 1; i++) {
            float y = bounds.exactCenterY() + i * lineGap;
            canvas.drawLine(bounds.exactCenterX() - half, y, bounds.exactCenterX() + half, y, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
