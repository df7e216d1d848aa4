/*
 * An ImageSpan that centers its drawable vertically on the text line by adjusting the reported
 * font metrics in getSize and the vertical offset in draw.
 */
package com.evrebex.liblink.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class CenteredImageSpan extends ImageSpan {

    public CenteredImageSpan(Drawable b) {
        super(b);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        final Drawable drawable = getDrawable();
        final Rect rect = drawable.getBounds();
        if (fm != null) {
            final Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            final int fontHeight = (pfm.bottom - pfm.top);
            final int drHeight = rect.bottom - rect.top;

            // The metrics put half the drawable above and half below a point a quarter font height
            // above the baseline; for a font height of 40 and a drawable height of 60, ascent
            // becomes -40 and descent 20.
            fm.ascent = -(drHeight / 2 + fontHeight / 4);
            fm.top = fm.ascent;
            fm.bottom = drHeight / 2 - fontHeight / 4;
            fm.descent = fm.bottom;
        }
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        canvas.save();
        // Centers the drawable's bounds within the line box: with top 0, bottom 80 and a bounds
        // bottom of 60, the canvas shifts down 10.
        int transY = ((bottom - top) - b.getBounds().bottom) / 2 + top;
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();

    }
}
