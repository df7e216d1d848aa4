/*
 * Horizontal pair of an icon and a text label acting as one clickable tool button. The listener is
 * set on the whole layout, so the view passed to it is the ToolButton with its tag. Vertical
 * padding, icon width and text size come from dimension resources. Icon and text stay empty until
 * setIconAndTextRes, setIconAndTextString or the single setters fill them.
 */
package com.evrebex.liblink.view.image;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrebex.liblink.DisplayHelper;
import com.evrebex.liblink.R;
import com.evrebex.liblink.util.DimenUtils;

public class ToolButton extends LinearLayout {
    private ImageView icon;
    private TextView label;
    private Context context;

    public ToolButton(Context context) {
        this(context, null);
    }

    public ToolButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToolButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    private void initialize(Context context) {
        this.context = context;
        setOrientation(HORIZONTAL);

        int paddingV = getResources().getDimensionPixelSize(R.dimen.link_image_viewer_tools_bar_padding);
        setPadding(0, paddingV, 0, paddingV);

        initIcon();
        initLabel();
    }

    /**
     * Fixed width, full height; the padding on each side is DisplayHelper.density cast to int, so
     * a fractional value is truncated, e.g. 2.75 gives 2.
     */
    private void initIcon() {
        icon = new ImageView(context);
        int iconWidth = getResources().getDimensionPixelSize(R.dimen.link_image_viewer_tools_bar_icon_width);
        LayoutParams layoutParams = new LayoutParams(iconWidth, LayoutParams.MATCH_PARENT);
        icon.setLayoutParams(layoutParams);
        icon.setPadding((int) DisplayHelper.density, (int) DisplayHelper.density,
                (int) DisplayHelper.density, (int) DisplayHelper.density);
        addView(icon);
    }

    private void initLabel() {
        label = new TextView(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        label.setLayoutParams(layoutParams);
        // A color state list changes the label color with the view's state, as the list defines.
        label.setTextColor(getResources().getColorStateList(R.color.files_uploaded_button_text_color));
        float textSize = DimenUtils.getDimension(R.dimen.link_image_viewer_tools_bar_text_size, getResources());
        // setTextSize(float) treats the number it gets as scaled pixels (sp).
        label.setTextSize(textSize);
        label.setIncludeFontPadding(false);
        label.setGravity(Gravity.CENTER_VERTICAL);
        addView(label);
    }

    /**
     * Both setters replace icon, label and click listener together; passing a null listener
     * removes the previous one.
     */
    public void setIconAndTextRes(int iconResource, int textResource, OnClickListener clickListener) {
        icon.setImageResource(iconResource);
        label.setText(textResource);
        setOnClickListener(clickListener);
    }

    public void setIconAndTextString(int iconResource, String string, OnClickListener clickListener) {
        icon.setImageResource(iconResource);
        label.setText(string);
        setOnClickListener(clickListener);
    }

    public void setImageResource(int resource) {
        icon.setImageResource(resource);
    }

    public void setText(String text) {
        label.setText(text);
    }
}
