/*
 * Draws a filled triangle whose tip is at an anchor point and whose base lies on one edge of the
 * view. The base edge is chosen by Side and uses a fixed 20 px half-width or half the view height.
 * Nothing is drawn until setIndicator has stored an anchor with a non-zero x and created the path
 * and paint.
 */
package com.evrebex.liblink.view.popupwindow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

/**
 * 指示器视图
 */
public class IndicatorView extends View {
    private Path path;
    private Paint paint;

    /**
     * 指示器锚点X坐标
     */
    private float anchorX;

    /**
     * 指示器锚点Y坐标
     */
    private float anchorY;

    /**
     * 指示器朝向
     */
    private Side side = Side.TOP;

    /**
     * 指示器颜色
     */
    private int color;

    /**
     * 指示器方向
     */
    public enum Side {
        LEFT, TOP, RIGHT, BOTTOM
    }

    /**
     * 构造方法
     * @param context 上下文
     */
    public IndicatorView(Context context) {
        super(context);
    }

    /**
     * 构造方法
     * @param context 上下文
     * @param attrs 属性
     */
    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 构造方法
     * @param context 上下文
     * @param attrs 属性
     * @param defStyleAttr 默认属性
     */
    public IndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置指示器
     * @param center 中心点
     * @param side 方向
     * @param color 颜色
     */
    public void setIndicator(Point center, Side side, int color) {
        // An anchor x of 0 makes onDraw skip drawing, so an indicator anchored at x = 0 never
        // appears.
        anchorX = center.x;
        anchorY = center.y;
        this.side = side;
        this.color = color;

        // A new path and paint are made on each call, and invalidate() schedules a redraw with
        // them.
        path = new Path();
        paint = new Paint();
        paint.setColor(this.color);

        invalidate();
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);

        // This guard also keeps onDraw away from the path and paint before setIndicator has
        // created them.
        if (0 != anchorX) {
             path.reset();
             path.moveTo(anchorX, anchorY);
            switch (side) {
                case LEFT:
                        // The local width holds the view height, so the base sits at x = height.
                        // With height 30 and anchor (10, 50), the corners are (10,50), (30,70) and
                        // (30,30).
                        float width = getHeight();
                        path.lineTo(width, anchorY+20);
                        path.lineTo(width, anchorY-20);
                    break;
                case TOP:
                        float height = getHeight();
                        // The base sits on the bottom edge and is as wide as the view is tall.
                        // With height 20 and anchor x 100, the base runs from x 90 to x 110 at y
                        // 20.
                        path.lineTo(anchorX + getHeight()/2, height);
                        path.lineTo(anchorX - getHeight()/2, height);
                    break;
                case RIGHT:
                        // The base sits on the left edge at x = 0, 20 px above and below the
                        // anchor.
                        path.lineTo(0, anchorY+20);
                        path.lineTo(0, anchorY-20);
                    break;
                case BOTTOM:
                        // The base sits on the top edge at y = 0, so the triangle points down to
                        // the anchor.
                        path.lineTo(anchorX + getHeight()/2, 0);
                        path.lineTo(anchorX - getHeight()/2, 0);
                    break;
            }

             // Closing the path makes it a triangle, which is filled because a new Paint defaults
             // to the fill style.
             path.close();
             c.drawPath(path, paint);
        }
    }
}
