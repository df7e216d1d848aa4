/*
 * A mark view for slide presentations. initContent adds a PptView to the annotation layout, builds
 * a MarkController sized to the screen with its longer side as width, and sends paint-view touches
 * to the inherited handleMotionEvent. setPPTParams turns a slide scale into a fitted slide size,
 * passes it to the paint view, rebuilds the controller at that size and sets TaskManager's memory
 * limit from the slide height. Page changes post a PPTMarkShowRunnable, and the view refreshes its
 * paint view when the tool overlay opens the overview list.
 */
package com.evrebex.liblink.mark.view;

import android.content.Context;
import android.view.MotionEvent;

import com.evrebex.liblink.DisplayHelper;
import com.evrebex.liblink.event.PptEvent;
import com.evrebex.liblink.callback.TouchHandler;
import com.evrebex.liblink.input.LayoutWatcher;
import com.evrebex.liblink.manager.RemoteInputSender;
import com.evrebex.liblink.mark.MarkController;
import com.evrebex.liblink.mark.MarkTool;
import com.evrebex.liblink.slide.TaskManager;
import com.evrebex.liblink.view.pager.PptView;

import de.greenrobot.event.EventBus;

public class PPTMarkView extends MarkBaseView implements AnnotationToolsView.ListShowListener, LayoutWatcher.SizeCallback {
    /**
     * When it changes from true to false, setToCoveredStatus calls selectPenStroke for the current
     * page.
     */
    private boolean coveredStatus;
    private float scale;
    /**
     * Set only by setReferenceSize. It is the divisor for the ratio in setPPTParams.
     */
    private int referenceWidth;
    private int pptWidth;
    private int pptHeight;
    /**
     * Starts at 0. selectPenStroke acts only when the requested page differs from it.
     */
    int currentPage;

    public PPTMarkView(Context context) {
        super(context, DisplayMode.PPT, "PPTActivity");
    }

    public PPTMarkView(Context context, DisplayMode displayMode) {
        super(context, displayMode, "PPTActivity");
    }

    public void setUmengId(String id) {
        this.eventName = id;
    }

    @Override
    public void initContent() {
        this.paintView = new PptView(this.context);
        this.annotationLayout.addView(this.paintView);
        if (DisplayHelper.screenWidth > DisplayHelper.screenHeight) {
            // The longer screen side is always the controller width: a 1080x1920 portrait screen
            // gives 1920x1080.
            this.paintController = new MarkController(this.context, DisplayHelper.screenWidth, DisplayHelper.screenHeight, this.displayMode);
        } else {
            this.paintController = new MarkController(this.context, DisplayHelper.screenHeight, DisplayHelper.screenWidth, this.displayMode);
        }
        // Touches on the paint view reach handleMotionEvent through TouchForwarder.
        this.paintView.setControlableOnTouchListener(new PPTMarkView.TouchForwarder());
        this.medalButton.setVisibility(GONE);
    }

    @Override
    protected void setupResizeCallback() {
        this.paintView.setResizeCallback(this);
    }

    public void setDisplayMode(DisplayMode displayMode) {
        // The display mode goes into the MarkController constructor, so the controller is rebuilt
        // at screen size. Any slide size from setPPTParams is replaced.
        this.displayMode = displayMode;
        if (DisplayHelper.screenWidth > DisplayHelper.screenHeight) {
            this.paintController = new MarkController(this.context, DisplayHelper.screenWidth, DisplayHelper.screenHeight, this.displayMode);
        } else {
            this.paintController = new MarkController(this.context, DisplayHelper.screenHeight, DisplayHelper.screenWidth, this.displayMode);
        }
    }

    public void setSmallToolEnabled(boolean enabled) {
        this.paintView.setSmallToolEnabled(enabled);
        this.toolbarEnabled = enabled;
        if (enabled) {
            this.showToolbar();
        } else {
            this.hideToolbar();
        }
    }

    public void setReferenceSize(int width, int height) {
        // A width of zero or less becomes 1280. The height is not used.
        this.referenceWidth = width <= 0 ? 1280 : width;
    }

    public void setPPTParams(float scale) {
        this.scale = scale;
        this.computeScaledSize(scale);
        // Example: a pptWidth of 1920 and a referenceWidth of 1280 give a ratio of 1.5.
        float ratio = (float) this.pptWidth / (float) this.referenceWidth;
        this.paintView.onScrollProgress(this.pptWidth, this.pptHeight, ratio);
        this.paintController = new MarkController(this.context, this.pptWidth, this.pptHeight, this.displayMode);
    }

    public void setBlackScreenVisible(boolean visible) {
        if (visible) {
            this.blackScreenText.setVisibility(VISIBLE);
        } else {
            this.blackScreenText.setVisibility(GONE);
        }
        this.paintView.setBlackScreenLayerVisible(visible);
    }

    public void selectPenStroke(int page) {
        if (this.currentPage != page) {
            // The page change is animated only between adjacent pages: 3 to 4 animates, 3 to 7
            // does not. The runnable runs later on the view's message queue.
            boolean animate = Math.abs(this.currentPage - page) == 1;
            this.currentPage = page;
            this.post(new PPTMarkShowRunnable(this, animate));
        }
    }

    public void toggleAnnotation() {
        // Registers the paint view on its event bus. toggleSpotlight unregisters it.
        this.paintView.registerBus();
    }

    public void toggleSpotlight() {
        this.paintView.unregisterBus();
    }

    @Override
    public void restoreMagnifyMode() {
        super.restoreMagnifyMode();
        this.laserPenManager.sendReset();
    }

    public void setTotalPage(int totalPage) {
        this.paintView.setPageCount(totalPage);
        // A new page count also resets magnify mode, including the laser pen reset.
        this.restoreMagnifyMode();
    }

    public void clearAll() {
        this.paintView.clearView();
    }

    public void setToCoveredStatus(boolean covered) {
        if (this.coveredStatus && !covered) {
            this.selectPenStroke(this.currentPage);
        }
        this.coveredStatus = covered;
    }

    public void toggleLaserPen() {
        this.paintView.finishTool();
        // Ends the paint view's current tool, then reapplies the stored scale and sends a gesture.
        this.refreshContent();
    }

    /**
     * Fits the slide to the screen in landscape terms. On a 1920x1080 screen, scale 1.333 gives
     * 1440x1080. Scale 2.0 gives a width of 2160, which is over 1920, so the size becomes
     * 1920x960. The memory limit is pptHeight times memoryFactor.
     */
    private void computeScaledSize(float scale) {
        int screenMax = DisplayHelper.screenWidth > DisplayHelper.screenHeight ? DisplayHelper.screenWidth : DisplayHelper.screenHeight;
        int screenMin = DisplayHelper.screenWidth < DisplayHelper.screenHeight ? DisplayHelper.screenWidth : DisplayHelper.screenHeight;
        int scaledWidth = (int) ((float) screenMin * scale);
        int scaledHeight = (int) ((float) screenMax / scale);
        if (scaledWidth > screenMax) {
            this.pptWidth = screenMax;
            this.pptHeight = scaledHeight;
        } else {
            this.pptWidth = scaledWidth;
            this.pptHeight = screenMin;
        }
        TaskManager.getInstance().setMemoryLimit((int) ((float) this.pptHeight * DisplayHelper.memoryFactor));
    }

    @Override
    public void bindViews() {
    }

    @Override
    public void onListShown() {
        this.paintView.refreshChildren();
    }

    @Override
    protected void refreshContent() {
        // Rebuilds the controller with the last scale given to setPPTParams, which is 0 if that
        // was never called.
        this.setPPTParams(this.scale);
        new RemoteInputSender().sendGesture(1.0F, 0.0F, 0.0F);
    }

    @Override
    public void applyMarkMode(MarkTool tool) {
        // PPTMarkIn is posted for every tool except MAGNIFY and NONE.
        if (tool != MarkTool.MAGNIFY && tool != MarkTool.NONE) {
            EventBus.getDefault().post(new PptEvent(PptEvent.PptEventType.PPTMarkIn));
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // The paint view is also given the same visibility directly.
        this.paintView.setVisibility(visibility);
    }

    /**
     * An inner class, so it can call the enclosing view's handleMotionEvent.
     */
    private class TouchForwarder extends TouchHandler {
        private TouchForwarder() {
        }

        @Override
        public void handleTouch(MotionEvent event) {
            PPTMarkView.this.handleMotionEvent(event);
        }
    }
}
