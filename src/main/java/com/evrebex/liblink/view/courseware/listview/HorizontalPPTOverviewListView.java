package com.evrebex.liblink.view.courseware.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * Thumbnail strip under the slide.
 */
public class HorizontalPPTOverviewListView extends BaseOverviewListView {

    public HorizontalPPTOverviewListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean isVertical() {
        return false;
    }

    @Override
    protected ViewGroup createScroller(Context context) {
        HorizontalScrollView scroller = new HorizontalScrollView(context);
        scroller.setHorizontalScrollBarEnabled(false);
        return scroller;
    }

    @Override
    protected int[] getItemSize() {
        int height = getHeight() > 0 ? getHeight() : (int) (96 * getResources().getDisplayMetrics().density);
        return new int[]{(int) (height * slideScale), height};
    }
}
