/*
 * Pages through a list of image files, each page an ImageAnnotationView that loads its file
 * asynchronously through ImageLoadListener. Two per-index maps survive rebinds: rotations caches
 * the EXIF value given to setLayerIndex, and rotationsTemp keeps values from page touches or
 * IntEvents, which are replayed through claimMedal on the next bind. EventBus registration and the
 * detached flag follow window attachment. Page changes post HISTORY_SCROLL_SERVER requests with
 * one-based page numbers.
 */
package com.evrebex.liblink.view.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.event.IntEvent;
import com.evrebex.liblink.event.RequestEvent;
import com.evrebex.liblink.manager.CaptureManager;
import com.evrebex.liblink.util.BitmapUtils;
import com.evrebex.liblink.view.annotation.ImageAnnotationView;
import com.evrebex.liblink.view.annotation.PlainWhiteboardView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageListView extends BaseEditPager {
    List<String> filesList;
    //image pagers will load asynchronously, so cannot guarantee the loading order of the images.
    private Map<Integer, Integer> rotations = new HashMap<>();
    private Map<Integer, Integer> rotationsTemp = new HashMap<>();
    boolean detached;

    public ImageListView(Context context) {
        this(context, null);
    }

    public ImageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Both maps are cleared first so values stored for the old list's indices never reach pages of
     * the new one; the paths are copied, so later edits to the caller's list are not seen.
     */
    public void setFilesList(List<String> filesList) {
        rotations.clear();
        rotationsTemp.clear();
        this.filesList = new ArrayList<>();
        this.filesList.addAll(filesList);
        setPageCount(this.filesList.size());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
        detached = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
        detached = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return touchBlocked;
    }

    @Override
    protected void bindPage(PlainWhiteboardView pageView, int index) {
        // Replays the value storeRotation saved for this index, if any.
        if (rotationsTemp.containsKey(index)) {
            pageView.claimMedal(rotationsTemp.get(index));
        }
        ((ImageAnnotationView) pageView).loadImage2(filesList.get(index), new ImageLoadListener(this, pageView, index));
        // currentIndex is one-based: with currentIndex 3 the page at index 2 is activated; while
        // currentIndex is 0, every bound page is activated.
        if (index + 1 == currentIndex || currentIndex == 0) {
            activateView(pageView, false);
        }
        // EXIF is read only on the first bind of an index and then cached, so a value stored by
        // refreshPage survives a rebind; while sIsLowServerVersionLowerThan30B is set nothing is
        // cached or applied.
        if (!rotations.containsKey(index)) {
            if (!RemoteControlBaseApplication.sIsLowServerVersionLowerThan30B) {
                //旋转角度
                int exifRotation = BitmapUtils.readExifRotation(filesList.get(index));
                rotations.put(index, exifRotation);
                pageView.setLayerIndex(exifRotation);
            }
        } else {
            pageView.setLayerIndex(rotations.get(index));
        }
    }

    /**
     * Reads EXIF from the file on every call, so any refreshPage update is ignored; returns 0
     * while sIsLowServerVersionLowerThan30B is set.
     */
    public int getCurrentInitRotation() {
        if (!RemoteControlBaseApplication.sIsLowServerVersionLowerThan30B) {
            return BitmapUtils.readExifRotation(filesList.get(currentIndex - 1));
        }
        return 0;
    }

    @Override
    protected boolean handlePageTouch(int medalIndex) {
        if (super.handlePageTouch(medalIndex)) {
            storeRotation(currentIndex - 1, medalIndex);
            return true;
        }
        return false;
    }

    @Override
    public boolean refreshPage(int rotation, int pageNo) {
        if (super.refreshPage(rotation, pageNo)) {
            // pageNo is one-based: pageNo 4 is stored under index 3.
            rotations.put(pageNo - 1, rotation);
            return true;
        }
        return false;
    }

    @Override
    public int getCurrentRotation() {
        return rotations.containsKey(currentIndex - 1) ? rotations.get(currentIndex - 1) : 0;
    }

    @Override
    protected PlainWhiteboardView createPageView() {
        return new ImageAnnotationView(context);
    }

    @Override
    protected void attachPage(ViewGroup container, PlainWhiteboardView pageView) {
        // The reset view is kept in viewQueue only when the queue is empty, so this method adds at
        // most one spare view.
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
        // The request is skipped once when the new page equals pendingIndex. Example: position 4
        // with pendingIndex 5 posts nothing; with pendingIndex -1 it posts count 5.
        if (pendingIndex != position + 1) {
            RequestEvent requestEvent = new RequestEvent(RequestEvent.RequestType.HISTORY_SCROLL_SERVER);
            requestEvent.count = position + 1;
            EventBus.getDefault().post(requestEvent);
        }
        pendingIndex = -1;
    }

    public void onEvent(IntEvent event) {
        storeRotation(event.value, -1);
    }

    @Override
    protected boolean isPageLocked() {
        return false;
    }

    /**
     * The first argument is the map key, a page index in both callers, and the second is the
     * stored value; both go to setPreviewSize in that order.
     */
    private void storeRotation(int rotation, int index) {
        rotationsTemp.put(rotation, index);
        CaptureManager.getInstance().setPreviewSize(rotation, index);
    }
}
