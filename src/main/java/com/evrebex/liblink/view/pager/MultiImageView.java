/*
 * Pages through ImageItem objects whose bitmaps are already in memory, so binding a page sets its
 * bitmap directly rather than loading it. loadImages must run before paging, because it creates
 * the rotations map that bindPage, refreshPage and getCurrentRotation read. Values from page
 * touches or IntEvents are written into the ImageItem itself and forwarded to CaptureManager.
 * setMultiImageInfo rebinds the live child views from a new list. Page changes post SCROLL_SERVER
 * requests with a zero-based position.
 */
package com.evrebex.liblink.view.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.evrebex.liblink.event.IntEvent;
import com.evrebex.liblink.event.RequestEvent;
import com.evrebex.liblink.manager.CaptureManager;
import com.evrebex.liblink.model.ImageItem;
import com.evrebex.liblink.view.annotation.ImageAnnotationView;
import com.evrebex.liblink.view.annotation.PlainWhiteboardView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiImageView extends BaseEditPager {

    private List<ImageItem> multiImageInfos;
    private Map<Integer, Integer> rotations;

    public MultiImageView(Context context) {
        super(context);
    }

    public MultiImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadImages(List<ImageItem> infos) {
        rotations = new HashMap<>();
        // The list is kept by reference, so updateImageRotation changes the caller's items.
        this.multiImageInfos = infos;
        setPageCount(infos.size());
    }

    public void setMultiImageInfo(List<ImageItem> infos) {
        this.multiImageInfos = infos;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            PlainWhiteboardView pageView = (PlainWhiteboardView) getChildAt(i);
            // Each child's view id is used as its index into infos, so the new list must cover
            // every id in use.
            ImageItem info = infos.get(pageView.getId());
            pageView.setBitmapTag(info.getUri());
            pageView.onBitmapLoaded(info.getBitmap(), pageView.getWidth(), pageView.getHeight());
            pageView.claimMedal(info.getIndex());
        }
    }

    public List<ImageItem> getMultiImageInfo() {
        return multiImageInfos;
    }

    @Override
    public int getCurrentRotation() {
        return rotations.containsKey(currentIndex - 1) ? rotations.get(currentIndex - 1) : 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    protected void bindPage(PlainWhiteboardView pageView, int index) {
        ImageItem item = multiImageInfos.get(index);
        // The first bind of a page seeds its value from the item's count; later binds keep
        // whatever refreshPage stored.
        if (!rotations.containsKey(index))
            rotations.put(index, item.getCount());
        pageView.setLayerIndex(rotations.get(index));
        pageView.setBitmapTag(item.getUri());
        pageView.onBitmapLoaded(item.getBitmap(), pageView.getWidth(), pageView.getHeight());
        pageView.claimMedal(item.getIndex());
        // Only the page matching one-based currentIndex is activated; a currentIndex of 0
        // activates none.
        if (index + 1 == currentIndex) {
            activateView(pageView, false);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean refreshPage(int rotation, int pageNo) {
        if (super.refreshPage(rotation, pageNo)) {
            rotations.put(pageNo - 1, rotation);
            return true;
        }
        return false;
    }

    @Override
    protected boolean handlePageTouch(int medalIndex) {
        if (super.handlePageTouch(medalIndex)) {
            updateImageRotation(currentIndex - 1, medalIndex);
            return true;
        }
        return false;
    }

    @Override
    protected PlainWhiteboardView createPageView() {
        return new ImageAnnotationView(context);
    }

    @Override
    protected void attachPage(ViewGroup container, PlainWhiteboardView pageView) {
        container.removeView(pageView);
        pageView.resetBoard();
        if (viewQueue.isEmpty())
            try {
                viewQueue.put(pageView);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
    }


    @Override
    protected void onPageChanged(int position) {
        if (pendingIndex != position + 1) {
            RequestEvent requestEvent = new RequestEvent(RequestEvent.RequestType.SCROLL_SERVER);
            // position is zero-based here, so moving to the third page posts count 2, unless
            // pendingIndex is 3.
            requestEvent.count = position;
            EventBus.getDefault().post(requestEvent);
        }
        pendingIndex = -1;
    }

    @Override
    protected boolean isPageLocked() {
        return false;
    }

    /**
     * event.value is used as the page index, and that item's index field is set to -1.
     */
    public void onEvent(IntEvent event) {
        updateImageRotation(event.value, -1);
    }

    /**
     * The same ImageItem is modified in place, then passed to setPreviewSize as page index
     * followed by value.
     */
    private void updateImageRotation(int index, int rotation) {
        ImageItem info = multiImageInfos.get(index);
        info.setIndex(rotation);
        multiImageInfos.set(index, info);
        CaptureManager.getInstance().setPreviewSize(index, rotation);
    }
}
