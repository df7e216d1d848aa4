/*
 * Fills a circle with a radial gradient that goes from fully transparent at the center to the
 * given color at the rim, so the color shows as a glow ring inside the bounds.
 */
package com.evrebex.liblink.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class GlowDrawable extends Drawable {

    private int color;

    /**
     * Same RGB as color with alpha 0, so the gradient changes only opacity and not hue.
     */
    private int transparentColor;

    private Paint glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GlowDrawable(int color) {
        this.color = color;
        transparentColor = Color.argb(0, Color.red(color), Color.green(color), Color.blue(color));
    }

    @Override
    public void draw(Canvas canvas) {
        Rect rect = getBounds();
        // A new gradient is built on every draw so it follows the current bounds. The radius is
        // half the width minus 10 px, so a width of 20 px or less gives a radius of zero or below.
        RadialGradient radialGradient = new RadialGradient(rect.centerX(), rect.centerY(),
                rect.width() / 2 - 10, transparentColor, color,
                Shader.TileMode.MIRROR);
        glowPaint.setShader(radialGradient);
        canvas.drawCircle(rect.centerX(), rect.centerY(), rect.width() / 2 - 10, glowPaint);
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
