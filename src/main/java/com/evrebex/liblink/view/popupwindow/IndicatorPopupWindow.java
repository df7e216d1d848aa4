/*
 * Shows a PopupWindow whose content is a LinearLayout inflated from a layout, holding an
 * IndicatorView followed by the caller's content view. setIndicator sets the container's
 * orientation from the chosen side. For RIGHT and BOTTOM it also moves the indicator after the
 * content. For BOTTOM it stores a vertical offset that showAt adds to the caller's y. Call
 * setIndicator before showAt so the offset is in place; until then it is zero.
 */
package com.evrebex.liblink.view.popupwindow;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.evrebex.liblink.R;

/**
 * 带指示器的气泡
 */
public class IndicatorPopupWindow {

    /**
     * 气泡视图
     */
    private PopupWindow popupWindow;

    /**
     * 指示器视图
     */
    private IndicatorView indicator;

    /**
     * 气泡容器，指示器视图加气泡内容
     */
    private LinearLayout container;

    private int yOffset;
    private int popupHeight;

    /**
     * 构造方法。使用外部定义的气泡内容
     *
     * @param context     上下文
     * @param width       宽
     * @param height      高
     * @param contentView 气泡内容视图
     */
    public IndicatorPopupWindow(Context context, int width, int height, View contentView) {
        LayoutInflater inflater = LayoutInflater.from(context);
        container = (LinearLayout) inflater.inflate(R.layout.popup_window, null);
        indicator = (IndicatorView) container.findViewById(R.id.indicator);

        popupWindow = new PopupWindow(container, width, height);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // The popup is focusable and touchable outside, and the bitmap drawable gives it a
        // non-null background.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // The content is appended after the layout's own children, so the indicator comes before
        // it unless setIndicator moves it.
        container.addView(contentView);

        // This value is kept from construction and used only for the BOTTOM offset; update() does
        // not change it.
        popupHeight = height;
    }

    /**
     * 设置指示器
     *
     * @param center 指示位置
     * @param side   指示方向
     * @param color  颜色
     */
    public void setIndicator(Point center, IndicatorView.Side side, int color) {
        // The offset is reset here so that a later non-BOTTOM side does not keep an earlier BOTTOM
        // offset.
        yOffset = 0;
        switch (side) {
            // LEFT and TOP change only the orientation and leave the child order as it is.
            case LEFT:
                container.setOrientation(LinearLayout.HORIZONTAL);
                break;
            case TOP:
                container.setOrientation(LinearLayout.VERTICAL);
                break;
            case RIGHT:
                container.setOrientation(LinearLayout.HORIZONTAL);
                // Removing and re-adding the indicator makes it the last child, so it sits to the
                // right of the content or, in the BOTTOM case, below it.
                container.removeView(indicator);
                container.addView(indicator);
                break;
            case BOTTOM:
                container.setOrientation(LinearLayout.VERTICAL);
                container.removeView(indicator);
                container.addView(indicator);
                // For example, with a popup height of 200 and showAt y of 500, showAtLocation
                // receives 300, which lifts the popup by its own height.
                yOffset = -popupHeight;
                break;
            default:
                break;
        }
        indicator.setIndicator(center, side, color);
    }

    /**
     * 在给定控件位置显示气泡
     *
     * @param parent  定位控件
     * @param gravity 位置
     * @param x       横坐标偏移
     * @param y       纵坐标偏移
     */
    public void showAt(View parent, int gravity, int x, int y) {
        popupWindow.showAtLocation(parent, gravity, x, yOffset + y);
    }

    /**
     * 获取气泡宽
     *
     * @return 气泡宽
     */
    public int getPopupWidth() {
        return popupWindow.getWidth();
    }

    /**
     * 获取气泡高
     *
     * @return 气泡高
     */
    public int getPopupHeight() {
        // This returns the window's current height, which can differ from popupHeight after
        // update().
        return popupWindow.getHeight();
    }

    /**
     * 消除气泡
     */
    public void dismiss() {
        popupWindow.dismiss();
    }

    public IndicatorView getIndicator() {
        return indicator;
    }

    /**
     * 更新气泡大小
     * @param width 宽
     * @param height 高
     */
    public void update(int width, int height) {
        popupWindow.update(width, height);
    }
}
