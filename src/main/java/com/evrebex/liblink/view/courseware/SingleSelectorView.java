package com.evrebex.liblink.view.courseware;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrebex.liblink.R;
import com.evrebex.liblink.view.courseware.mode.EnMode;
import com.evrebex.liblink.view.courseware.mode.Mode;
import com.evrebex.liblink.view.courseware.mode.PptMode;
import com.evrebex.liblink.view.courseware.mode.WpsMode;

/**
 * Bottom list of the courseware types (older servers); a tap picks one and hides the list.
 */
public class SingleSelectorView extends LinearLayout {

    public interface OnSelectListener {
        void onSelected(Mode mode);
    }

    private final Mode[] modes = {new PptMode(0), new EnMode(0), new WpsMode()};
    private final int[] names = {R.string.link_course_mode_ppt, R.string.link_course_mode_en, R.string.link_course_mode_wps};
    private final TextView[] items = new TextView[modes.length];
    private OnSelectListener listener;

    public SingleSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(0xF0FFFFFF);
        int height = (int) (48 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < modes.length; i++) {
            TextView item = new TextView(context);
            item.setGravity(Gravity.CENTER);
            item.setTextSize(16);
            item.setText(names[i]);
            item.setOnClickListener(new ItemClickListener(modes[i]));
            addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, height));
            items[i] = item;
        }
    }

    public void setIOnSelectListener(OnSelectListener l) {
        listener = l;
    }

    /** Shows the list with the current mode highlighted. */
    public void show(Mode current) {
        for (int i = 0; i < modes.length; i++) {
            boolean selected = current != null && modes[i].getMode() == current.getMode();
            items[i].setTextColor(selected ? getResources().getColor(modes[i].getBgColorRes()) : Color.DKGRAY);
        }
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    private class ItemClickListener implements View.OnClickListener {
        private final Mode mode;

        ItemClickListener(Mode mode) {
            this.mode = mode;
        }

        @Override
        public void onClick(View v) {
            hide();
            if (listener != null) {
                listener.onSelected(mode);
            }
        }
    }
}
