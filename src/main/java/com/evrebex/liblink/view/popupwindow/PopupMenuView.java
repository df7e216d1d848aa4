/*
 * Builds a vertical, black-backed menu in which each MenuItem becomes a MenuItemView row inflated
 * from a layout, showing an optional icon and text and taking the item's click listener. All rows
 * have the fixed height read from a dimension resource. getTotalHeight multiplies that height by
 * the item count, which lets a caller size a container before the rows are measured. MenuItem is a
 * plain holder for the icon id, text id and listener that the row binds once when it is built.
 */
package com.evrebex.liblink.view.popupwindow;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrebex.liblink.R;
import com.evrebex.liblink.util.DimenUtils;

public class PopupMenuView extends LinearLayout {

    private Context context;

    private int itemHeight;

    private int itemCount;

    private int textSize;

    public PopupMenuView(Context context) {
        this(context, null, 0);
    }

    public PopupMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PopupMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;

        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        textSize = DimenUtils.getDimension(R.dimen.touch_pad_popup_window_text_size, getResources());
        // This pixel height is used both for each row's layout params and for getTotalHeight.
        itemHeight = getResources().getDimensionPixelSize(R.dimen.touch_pad_popup_window_item_height);
        setBackgroundColor(Color.BLACK);
    }

    public void setBackgroundRes(int resId) {
        this.setBackgroundResource(resId);
    }

    public void setItems(MenuItem... menuItems) {
        // The count is overwritten on each call while earlier rows stay attached, so
        // getTotalHeight counts only the latest batch.
        itemCount = menuItems.length;
        // One LayoutParams instance is shared by every row, giving each row the full width and
        // itemHeight.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, itemHeight);
        for (int i = 0; i < menuItems.length; i++) {
            MenuItem menuItem = menuItems[i];
            MenuItemView menuItemView = new MenuItemView(context, menuItem);
            menuItemView.setLayoutParams(lp);
            addView(menuItemView);
        }
    }

    /**
     * For example, 3 items at a height of 48 px give 144.
     */
    public int getTotalHeight() {
        return itemHeight * itemCount;
    }

    public class MenuItemView extends LinearLayout {

        private ImageView iconView;

        private TextView textView;

        public MenuItemView(Context context, MenuItem menuItem) {
            super(context);

            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflating with this as the root attaches the layout's views directly inside the row.
            inflater.inflate(R.layout.link_main_touchpad_popup_item_layout, this);
            bind(menuItem);
        }

        private void bind(MenuItem menuItem) {
            // A resource id of 0 means "none", so that part of the row keeps whatever the layout
            // defines.
            if (menuItem.iconRes != 0) {
                iconView = (ImageView) findViewById(R.id.link_main_touchpad_popup_item_image);
                iconView.setImageResource(menuItem.iconRes);
            }

            if (menuItem.textRes != 0) {
                textView = (TextView) findViewById(R.id.link_main_touchpad_popup_item_text);
                textView.setText(menuItem.textRes);
            }

            setOnClickListener(menuItem.listener);
        }

    }

    /**
     * MenuItemView reads the private fields directly, which Java allows for a nested class of the
     * same outer class.
     */
    public static class MenuItem {
        private int iconRes;
        private int textRes;
        private OnClickListener listener;

        public MenuItem(int iconRes, int textRes, OnClickListener onClickListener) {
            this.iconRes = iconRes;
            this.textRes = textRes;
            this.listener = onClickListener;
        }
    }

}
