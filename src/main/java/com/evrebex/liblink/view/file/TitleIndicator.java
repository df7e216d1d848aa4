package com.evrebex.liblink.view.file;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrebex.liblink.R;
import com.evrebex.liblink.model.FragmentTab;

import java.util.ArrayList;

/**
 * Tab titles above the file library pager, with an underline that follows the pager's scroll.
 * Tapping a title shows its page.
 */
public class TitleIndicator extends LinearLayout {
    private static final int UNSELECTED_COLOR = 0xFF666666;
    private final Paint linePaint = new Paint();
    private final ArrayList<TextView> titles = new ArrayList<TextView>();
    private ViewPager pager;
    private int currentTab;
    private int scrollOffset;

    public TitleIndicator(Context context) {
        this(context, null);
    }

    public TitleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        linePaint.setColor(getResources().getColor(R.color.app_head));
    }

    public void setTabs(int current, ArrayList<FragmentTab> tabs, ViewPager pager) {
        this.pager = pager;
        removeAllViews();
        titles.clear();
        for (int i = 0; i < tabs.size(); i++) {
            TextView title = new TextView(getContext());
            title.setText(tabs.get(i).getTitle());
            title.setGravity(Gravity.CENTER);
            title.setSingleLine(true);
            title.setOnClickListener(new TabClickListener(i));
            addView(title, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            titles.add(title);
        }
        selectTab(current);
        resetScroll();
    }

    public void selectTab(int position) {
        currentTab = position;
        int selected = getResources().getColor(R.color.app_head);
        for (int i = 0; i < titles.size(); i++) {
            titles.get(i).setTextColor(i == position ? selected : UNSELECTED_COLOR);
        }
    }

    /** Pager scroll in pixels: page * (pager width + margin) + offset within the page. */
    public void setScrollOffset(int offset) {
        scrollOffset = offset;
        invalidate();
    }

    /** Puts the underline back under the current tab, e.g. after the width changed. */
    public void resetScroll() {
        scrollOffset = pager == null ? 0 : currentTab * (pager.getWidth() + pager.getPageMargin());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (titles.isEmpty()) {
            return;
        }
        float tabWidth = (float) getWidth() / titles.size();
        float left = currentTab * tabWidth;
        int page = pager == null ? 0 : pager.getWidth() + pager.getPageMargin();
        if (page > 0) {
            left = scrollOffset * tabWidth / page;
        }
        float height = 3 * getResources().getDisplayMetrics().density;
        canvas.drawRect(left, getHeight() - height, left + tabWidth, getHeight(), linePaint);
    }

    private class TabClickListener implements View.OnClickListener {
        private final int index;

        TabClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            if (pager != null) {
                pager.setCurrentItem(index);
            }
        }
    }
}
