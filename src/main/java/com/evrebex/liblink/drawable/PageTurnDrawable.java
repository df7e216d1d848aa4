/*
 * Draws a round page-turn button: a filled circle whose color depends on the pressed state, with a
 * white triangular arrow on top that points up or down. setPressed stores the state and asks for a
 * redraw. draw reads the color from app resources each time and rebuilds the shared path through
 * drawArrow.
 */
package com.evrebex.liblink.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;

import com.evrebex.liblink.R;
import com.evrebex.liblink.RemoteControlBaseApplication;

public class PageTurnDrawable extends Drawable {

    private Paint paint;

    private Path path;

    private boolean reversed;

    /**
     * Arrow width in pixels; it does not follow the bounds.
     */
    private int size;

    private boolean pressed;

    public PageTurnDrawable(boolean reversed, int size) {
        super();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        this.reversed = reversed;
        this.path = new Path();
        this.size = size;
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        int r = getBounds().width() / 2;
        int cx = getBounds().centerX(), cy = getBounds().centerY();

        if (pressed) {
            paint.setColor(RemoteControlBaseApplication.getApplicationContext().getResources().
                    getColor(R.color.course_ware_turn_page_button_pressed_color));
        } else {
            paint.setColor(RemoteControlBaseApplication.getApplicationContext().getResources().
                    getColor(R.color.course_ware_turn_page_button_normal_color));
        }

        canvas.drawCircle(cx, cy, r, paint);

        // The path is reused across draws, so it is cleared before drawArrow appends to it, or
        // triangles from earlier draws would pile up.
        path.reset();

        drawArrow(cx, cy);
        paint.setColor(Color.WHITE);
        canvas.drawPath(path, paint);
    }

    private void drawArrow(int cx, int cy) {
        // The tip sits size/2 from the center and the base sits size/3 on the other side; reversed
        // points the tip down. E.g. cy=50, size=30, not reversed: tip at y=35, base at y=60 from
        // cx-15 to cx+15.
        int direction = reversed ? 1 : -1;
        int p1y = cy + direction * (size / 2);

        int p2p3_y = cy - direction * (size / 3);
        int p2x = cx - size / 2;
        int p3x = cx + size / 2;

        path.moveTo(cx, p1y);
        path.lineTo(p3x, p2p3_y);
        path.lineTo(p2x, p2p3_y);
        path.close();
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
