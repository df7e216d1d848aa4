/*
 * Pages through GestureAnnotationView pages and forwards touches inside the active page to a
 * GestureHandler. The last scroll progress (page, offset, scale) is stored so each newly activated
 * view gets the same viewport. The pager also serves as the handler's Blocker, reporting blocked
 * while the active page can undo. Every page change posts a PptEvent carrying a one-based page
 * number and whether it matched pendingIndex.
 */
package com.evrebex.liblink.view.pager;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evrebex.liblink.DisplayHelper;
import com.evrebex.liblink.event.PptEvent;
import com.evrebex.liblink.input.GestureHandler;
import com.evrebex.liblink.view.annotation.GestureAnnotationView;
import com.evrebex.liblink.view.annotation.PlainWhiteboardView;

import de.greenrobot.event.EventBus;

public class PptView extends BaseEditPager implements GestureHandler.Blocker {

    /**
     * Last values from onScrollProgress; activateView reapplies them.
     */
    private int currentPage;
    private int pageOffset;
    private float scale;
    private GestureHandler gestureHandler2 = new GestureHandler(context, this);
    /**
     * Set by onSmallToolChanged; touches reach gestureHandler2 only while this is true.
     */
    private boolean gestureEnabled;

    boolean detached;

    public PptView(Context context) {
        this(context, null);
    }

    public PptView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onScrollProgress(int index, int pageOffset, float scale) {
        currentPage = index;
        this.pageOffset = pageOffset;
        this.scale = scale;
        if (activeView != null) {
            ((GestureAnnotationView) activeView).setViewport(this.currentPage, this.pageOffset, this.scale);
        }
    }

    @Override
    protected void activateView(View view, boolean updateCache) {
        super.activateView(view, updateCache);
        if (activeView != null) {
            ((GestureAnnotationView) activeView).setViewport(currentPage, pageOffset, scale);
            activeView.setTransformEnabled(true);
            activeView.setRemotePaintRect(new RectF(0, 0, DisplayHelper.screenWidth, DisplayHelper.screenHeight));
            activeView.resetScale();
            ((GestureAnnotationView) activeView).setGestureHandler(gestureHandler2);
        }
    }

    @Override
    protected void onBlockChanged(boolean blocked) {
        // The superclass's blocked state switches the handler's tap-to-next behavior.
        if (gestureHandler2 != null)
            gestureHandler2.setTapToNext(blocked);
    }

    @Override
    protected void onSmallToolChanged(boolean enabled) {
        gestureEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed with true, except ACTION_UP when a page is active and
        // blackScreenLayerVisible is false, which returns the superclass result.
        if (activeView != null && !blackScreenLayerVisible) {
            // Gestures get only touches inside the active page's paint rect, with coordinates
            // truncated to int.
            if (activeView.getPaintRect().contains((int) event.getX(), (int) event.getY()) && gestureEnabled) {
                gestureHandler2.handleTouch(event);
            }
            if (event.getAction() == MotionEvent.ACTION_UP)
                return super.onTouchEvent(event);
        }
        return true;
    }

    @Override
    protected void bindPage(PlainWhiteboardView pageView, int index) {
        ((GestureAnnotationView) pageView).setLoaderListener(new PptLoadListener(this));
        // currentIndex is one-based, so index 2 is activated when currentIndex is 3; the shapes
        // layer is notified with the same one-based number.
        if (index + 1 == currentIndex) {
            activateView(pageView, false);
        }
        ((GestureAnnotationView) pageView).notifyShapesLayer(index + 1);
        ((GestureAnnotationView) pageView).setupTextureListener();
    }

    @Override
    protected PlainWhiteboardView createPageView() {
        return new GestureAnnotationView(context);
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
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        detached = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    protected void onPageChanged(int position) {
        // pendingIndex is one-based; the flag is true when this change matches it, and
        // pendingIndex is then cleared.
        EventBus.getDefault().post(new PptEvent(PptEvent.PptEventType.PPTPageChanged, position + 1, pendingIndex == position + 1));
        pendingIndex = -1;
    }

    @Override
    protected boolean isPageLocked() {
        return true;
    }

    @Override
    public boolean isBlocked() {
        // Reports blocked to the gesture handler while the active page has something to undo.
        return activeView != null && activeView.canUndo();
    }

}
