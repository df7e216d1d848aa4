package com.evrebex.liblink.view.courseware.listview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrebex.liblink.slide.TaskManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * Scrolling strip of slide thumbnails, one item per page of the range. Thumbnails are the files
 * TaskManager fetches; an item without its file shows the page number.
 */
public abstract class BaseOverviewListView extends FrameLayout {

    private static final int SELECTED_COLOR = 0xFF1E88E5;

    protected final LinearLayout itemLayout;
    private final ViewGroup scroller;
    private AdapterView.OnItemClickListener itemClickListener;
    private int[] pages = new int[0];
    private int selected = -1;
    /** Slide width over height. */
    protected float slideScale = 16f / 9f;
    private Runnable pendingScroll;

    public BaseOverviewListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemLayout = new LinearLayout(context);
        itemLayout.setOrientation(isVertical() ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        scroller = createScroller(context);
        scroller.addView(itemLayout, new ViewGroup.LayoutParams(
                isVertical() ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                isVertical() ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT));
        addView(scroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setBackgroundColor(0xFF202020);
    }

    protected abstract boolean isVertical();

    protected abstract ViewGroup createScroller(Context context);

    /** Width and height of one item in pixels. */
    protected abstract int[] getItemSize();

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setPageData(String fuid, int[] range) {
        pages = range != null ? range : new int[0];
        itemLayout.removeAllViews();
        int[] size = getItemSize();
        int margin = (int) (4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < pages.length; i++) {
            FrameLayout item = new FrameLayout(getContext());
            item.setPadding(margin, margin, margin, margin);
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setBackgroundColor(Color.DKGRAY);
            item.addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            TextView number = new TextView(getContext());
            number.setTextColor(Color.WHITE);
            number.setText(String.valueOf(pages[i]));
            item.addView(number, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.RIGHT));
            item.setOnClickListener(new ItemClickListener(i));
            itemLayout.addView(item, new LinearLayout.LayoutParams(size[0], size[1]));
            loadImage(i);
        }
        selected = -1;
    }

    public void setServerPPTSize(float scale) {
        if (scale > 0) {
            slideScale = scale;
            int[] size = getItemSize();
            for (int i = 0; i < itemLayout.getChildCount(); i++) {
                itemLayout.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(size[0], size[1]));
            }
        }
    }

    /** Reloads the item whose thumbnail is this file. */
    public void updateImages(String path) {
        for (int i = 0; i < pages.length; i++) {
            if (TaskManager.getInstance().getThumbnailPath(pages[i]).equals(path)) {
                loadImage(i);
            }
        }
    }

    public void invalidateItems() {
        for (int i = 0; i < pages.length; i++) {
            loadImage(i);
        }
    }

    private void loadImage(int position) {
        if (position >= itemLayout.getChildCount()) {
            return;
        }
        String path = TaskManager.getInstance().getThumbnailPath(pages[position]);
        if (new File(path).isFile()) {
            ImageView image = (ImageView) ((ViewGroup) itemLayout.getChildAt(position)).getChildAt(0);
            ImageLoader.getInstance().displayImage("file://" + path, image);
        }
    }

    public int getFirstVisiblePosition() {
        int[] size = getItemSize();
        int offset = isVertical() ? scroller.getScrollY() : scroller.getScrollX();
        return offset / Math.max(1, isVertical() ? size[1] : size[0]);
    }

    public int getLastVisiblePosition() {
        int[] size = getItemSize();
        int offset = isVertical() ? scroller.getScrollY() + getHeight() : scroller.getScrollX() + getWidth();
        int last = (offset - 1) / Math.max(1, isVertical() ? size[1] : size[0]);
        return Math.min(last, pages.length - 1);
    }

    /** Marks the item as the current page. */
    public void setSelection(int position) {
        for (int i = 0; i < itemLayout.getChildCount(); i++) {
            itemLayout.getChildAt(i).setBackgroundColor(i == position ? SELECTED_COLOR : Color.TRANSPARENT);
        }
        selected = position;
    }

    /** Selects an item, scrolling to it when asked; true when the selection changed. */
    public boolean selectItem(int position, boolean scroll) {
        if (position < 0 || position >= pages.length || position == selected) {
            return false;
        }
        setSelection(position);
        if (scroll) {
            scrollToItemDelayed(position, true, 0);
        }
        return true;
    }

    public void scrollToItemDelayed(int position, boolean animate, int delay) {
        cancelScroll();
        pendingScroll = new ScrollRunnable(position, animate);
        postDelayed(pendingScroll, delay);
    }

    public void cancelScroll() {
        if (pendingScroll != null) {
            removeCallbacks(pendingScroll);
            pendingScroll = null;
        }
    }

    private class ScrollRunnable implements Runnable {
        private final int position;
        private final boolean animate;

        ScrollRunnable(int position, boolean animate) {
            this.position = position;
            this.animate = animate;
        }

        @Override
        public void run() {
            pendingScroll = null;
            setSelection(position);
            int[] size = getItemSize();
            int x = isVertical() ? 0 : Math.max(0, position * size[0] - (getWidth() - size[0]) / 2);
            int y = isVertical() ? Math.max(0, position * size[1] - (getHeight() - size[1]) / 2) : 0;
            if (animate) {
                if (scroller instanceof android.widget.ScrollView) {
                    ((android.widget.ScrollView) scroller).smoothScrollTo(x, y);
                } else {
                    ((android.widget.HorizontalScrollView) scroller).smoothScrollTo(x, y);
                }
            } else {
                scroller.scrollTo(x, y);
            }
        }
    }

    private class ItemClickListener implements View.OnClickListener {
        private final int position;

        ItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(null, v, position, position);
            }
        }
    }
}
