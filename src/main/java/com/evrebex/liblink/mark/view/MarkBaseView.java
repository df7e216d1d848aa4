/*
 * Hosts the annotation layer over a subclass-supplied paint view and switches among magnify,
 * annotation, laser pen and spotlight tools. Presentation commands and model messages arrive on
 * the main thread through EventBus, and together with outside calls they lead into setMarkMode.
 * That method exits the previous mode via onListShown, then sets up the paint view, the cover
 * overlay and the remote managers for the new mode, and stores it in markMode only at the end.
 * handleMotionEvent routes touches by that stored mode: to the mark controller for remote drawing
 * or pointing, and to the paint view for local drawing or magnifying.
 */
package com.evrebex.liblink.mark.view;

import android.content.Context;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evrebex.liblink.DisplayHelper;
import com.evrebex.liblink.R;
import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.event.GestureEvent;
import com.evrebex.liblink.event.ModelMessage;
import com.evrebex.liblink.event.PresentationCommand;
import com.evrebex.liblink.manager.AnnotationManager;
import com.evrebex.liblink.manager.CaptureManager;
import com.evrebex.liblink.manager.RemoteInputSender;
import com.evrebex.liblink.mark.MarkController;
import com.evrebex.liblink.mark.MarkTool;
import com.evrebex.liblink.model.JsonCommand;
import com.evrebex.liblink.util.EventTracker;
import com.evrebex.liblink.view.courseware.listview.PPTOverviewListView;
import com.evrebex.liblink.view.pager.BaseEditPager;
import com.evrebex.liblink.view.shape.ShapeType;

import de.greenrobot.event.EventBus;

/**
 * Abstract view for annotation. It maintains the ppt and image annotation tools
 * and handles drawing business. User presses tools on AnnotationToolsView,
 * events go to here and drawing operation will be done on paint view.
 */
public abstract class MarkBaseView extends FrameLayout {
    protected Context context;

    protected BaseEditPager paintView;

    protected FrameLayout annotationLayout;

    /**
     * handleMotionEvent skips the controller while this is null.
     */
    protected MarkController paintController;

    protected ImageButton medalButton;

    /**
     * Starts as MAGNIFY, so the first switch to another tool skips the exit step in setMarkMode;
     * while setMarkMode runs it still holds the previous mode.
     */
    protected MarkTool markMode = MarkTool.MAGNIFY;

    /**
     * The PPT default is overwritten by the constructor before initContent runs.
     */
    protected DisplayMode displayMode = DisplayMode.PPT;

    protected TextView blackScreenText;

    /**
     * Name passed to EventTracker when a tool is toggled on; the constructor replaces it with its
     * logEvent argument.
     */
    protected String eventName = "MarkEvent";

    protected boolean toolbarEnabled = true; // show toolbar when enable.

    /**
     * Set by setIsZoomImage; in setMarkMode a value of 2 turns an annotation request into
     * FULLSCREEN_IMAGE and 1 into SINGLE_IMAGE, and it is also passed to the CaptureManager
     * orientation calls.
     */
    protected int zoomMode;

    /**
     * Annotation manager to send pen stroke/current page when annotation.
     */
    protected AnnotationManager annotationManager;

    /**
     * Laser Pen manager to send cursor action.
     */
    protected RemoteInputSender laserPenManager;

    protected AnnotationToolsView toolsView;

    /**
     * Overlay shown over the paint area while laser pen or spotlight is active; coverText carries
     * its message.
     */
    private FrameLayout coverLayout;

    private TextView coverText;

    // Just for spotlight
    private final RectF spotlightRect = new RectF();

    // current annotation pen color
    private int penColor;

    public MarkBaseView(Context context, DisplayMode displayMode, String logEvent) {
        super(context);

        this.context = context;
        this.eventName = logEvent;
        // The layout must be inflated into this view before bindViews can find its children.
        LayoutInflater.from(context).inflate(R.layout.link_mark, this);
        bindViews();

        annotationManager = AnnotationManager.getInstance();
        // Starts disabled; setMarkMode enables it only when a drawing mode is actually entered.
        annotationManager.disable();

        laserPenManager = new RemoteInputSender();
        // Assigned before initContent so subclasses can read it there.
        this.displayMode = displayMode;
        initContent();

        // setupResizeCallback dereferences paintView, which this class never assigns, so paintView
        // has to be set by the time initContent returns.
        setupResizeCallback();

        // The pen color is sent with pen strokes and used as the page key.
        penColor = DisplayHelper.annotationColor;
    }

    /**
     * Called once from the constructor, after the views are bound and displayMode is set.
     */
    public abstract void initContent();

    /**
     * Called from the resize callback right after the view has been reset to magnify mode.
     */
    protected abstract void refreshContent();

    /**
     * Receives the requested mode before setMarkMode translates ANNOTATION into an image or PPT
     * variant.
     */
    public abstract void applyMarkMode(MarkTool mode);

    /**
     * Set the zoom mode of the image.
     *
     * @param zoomMode zoom mode passed on to the paint view.
     */
    public void setIsZoomImage(int zoomMode) {
        this.zoomMode = zoomMode;
        // The stored value only affects later setMarkMode calls, not the mode already active.
        paintView.setZoomMode(zoomMode);
    }

    /**
     * Registers the resize callback, which resets to magnify mode and
     * refreshes the content.
     */
    protected void setupResizeCallback() {
        // ResizeCallbackImpl calls resetToMagnify and then refreshContent on this view.
        paintView.setResizeCallback(new ResizeCallbackImpl(this));
    }

    /**
     * Bind Id to members. It should be called in
     * {@link #MarkBaseView(android.content.Context, DisplayMode, String)
     * constructors} to initialize.
     */
    private void bindViews() {
        annotationLayout = (FrameLayout) findViewById(R.id.link_mark_annotationlayout);
        toolsView = (AnnotationToolsView) findViewById(R.id.link_ppt_annotation_tools_view);
        coverLayout = (FrameLayout) findViewById(R.id.link_mark_cover_frameLayout);
        coverText = (TextView) findViewById(R.id.link_mark_cover_textView);
        blackScreenText = (TextView) findViewById(R.id.link_black_screen_text_view);
        // toolsView has to be found first because the medal button is taken from it.
        medalButton = toolsView.getMedalButton();
    }

    /**
     * Set current mark mode. It will disable old mode and enable new mode.
     *
     * @param newMode New mode to switch to.
     * @param cursor  Cursor to send to server if laser pen mode is settled.
     */
    protected void setMarkMode(MarkTool newMode, int cursor) {
        // The subclass hook gets the untranslated mode.
        applyMarkMode(newMode);
        // Translate drawing mode according to display mode.
        if (newMode == MarkTool.ANNOTATION) {
            // Example: a request for ANNOTATION with zoomMode 2 becomes FULLSCREEN_IMAGE in any
            // display mode; with zoomMode 0 in PPT display it becomes PPT_IMAGE; in other cases it
            // stays ANNOTATION.
            if (zoomMode == 2) {
                newMode = MarkTool.FULLSCREEN_IMAGE;
            } else if (zoomMode == 1) {
                newMode = MarkTool.SINGLE_IMAGE;
            } else if (displayMode == DisplayMode.PPT) {
                newMode = MarkTool.PPT_IMAGE;
            }
        }

        // Exit old mode.
        if (markMode != newMode && markMode != MarkTool.MAGNIFY) {
            // Leaving a non-magnify mode for a different one sends that mode's stop or clear
            // messages first; reselecting the same mode, or leaving magnify, sends nothing.
            onListShown();
        }
        paintController.setTool(newMode);
        switch (newMode) {
            case ANNOTATION:
            case PPT_IMAGE:
            case SINGLE_IMAGE:
            case FULLSCREEN_IMAGE:
            case MULTI_IMAGE:
                // markMode still holds the previous mode here, so this tests where the switch came
                // from: coming from magnify hides the paint view's tools, and any other origin
                // shows them.
                if (markMode == MarkTool.MAGNIFY) {
                    paintView.hideTool();
                } else {
                    paintView.showTool();
                }
                // Stroke setup, the page switch and enabling run only on a real mode change, so
                // repeating the same drawing mode does not resend them. PPT display sends 2 as the
                // first argument. IMAGE display switches the orientation on and sends a stroke
                // only to low-version servers. Every other display mode sends 1.
                if (markMode != newMode) {
                    if (displayMode == DisplayMode.PPT) {
                        annotationManager.sendPenStroke(2, paintView.getRemoteStokeScale(), penColor);
                    } else if (displayMode == DisplayMode.IMAGE) {
                        CaptureManager.getInstance().setDisplayOrientation(true, zoomMode);
                        if (RemoteControlBaseApplication.sIsLowServerVersion) {
                            annotationManager.sendPenStroke(1, paintView.getRemoteStokeScale(), penColor);
                        }
                    } else {
                        annotationManager.sendPenStroke(1, paintView.getRemoteStokeScale(), penColor);
                    }
                    // penColor is the page key, so each color has its own page.
                    paintView.setCurrentPage(penColor);
                    annotationManager.enable();
                }
                // The brush is set again even without a mode change, and the pointer cover is
                // hidden.
                paintView.setToolType(ShapeType.BRUSH);
                coverLayout.setVisibility(View.GONE);
                break;
            case LASERPEN:
                if (markMode != newMode) {
                    // The cursor argument is sent only when entering laser pen, not when it is
                    // reselected.
                    laserPenManager.sendCursor(cursor);
                }
                if (markMode == MarkTool.MAGNIFY) {
                    paintView.hideTool();
                }
                // Local strokes are cleared when a pointer tool is selected on servers below the
                // 30D threshold.
                if (RemoteControlBaseApplication.sIsLowServerVersionLowerThan30D) {
                    paintView.clearView();
                }
                coverLayout.setVisibility(View.VISIBLE);
                // The touch-pad tool type makes touches drive the remote pointer instead of
                // drawing locally.
                paintView.setToolType(ShapeType.TOUCH_PAD);
                coverText.setText(context.getString(R.string.link_mark_cover_laserpen));
                break;
            case SPOTLIGHT:
                if (markMode != newMode) {
                    // Spotlight start is sent only on entering the mode.
                    laserPenManager.sendStart();
                }
                if (markMode == MarkTool.MAGNIFY) {
                    paintView.hideTool();
                }
                if (RemoteControlBaseApplication.sIsLowServerVersionLowerThan30D) {
                    paintView.clearView();
                }
                coverLayout.setVisibility(View.VISIBLE);
                paintView.setToolType(ShapeType.TOUCH_PAD);
                // Low-version servers get a different spotlight cover message.
                if (RemoteControlBaseApplication.sIsLowServerVersion) {
                    coverText.setText(context.getString(R.string.link_mark_cover_spotlight_old));
                } else {
                    coverText.setText(context.getString(R.string.link_mark_cover_spotlight));
                }
                break;
            case MAGNIFY:
                paintView.showTool();
                if (markMode != newMode) {
                    // Selector is set only on a real change into magnify, while
                    // GestureEvent.MAGNIFY_MODE is posted every time.
                    paintView.setToolType(ShapeType.SELECTOR);
                }
                coverLayout.setVisibility(View.GONE);
                EventBus.getDefault().post(GestureEvent.MAGNIFY_MODE);
                break;
            case NONE:
                paintView.showTool();
                coverLayout.setVisibility(View.GONE);
                EventBus.getDefault().post(GestureEvent.MAGNIFY_MODE);
            default:
                break;
        }

        // Stored last so that every check above compares against the previous mode.
        markMode = newMode;
    }

    /**
     * Show toolbar.
     */
    public void showToolbar() {
        // When toolbarEnabled is false the call is ignored, while hideToolbar always hides.
        if (toolbarEnabled) {
            toolsView.setVisibility(View.VISIBLE);
            toolsView.bringToFront();
            coverText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hide toolbar.
     */
    public void hideToolbar() {
        toolsView.setVisibility(View.INVISIBLE);
        coverText.setVisibility(View.INVISIBLE);
    }

    /**
     * Exits the current mark mode (annotation/laser pen/spotlight) and hides
     * the cover.
     */
    private void onListShown() {
        // Sends the exit message for the mode markMode still holds. Annotation and PPT image send
        // clear. Image modes send clear and close (low-version servers only) plus an orientation
        // reset. Laser pen sends reset and spotlight sends stop. MAGNIFY and NONE send nothing.
        switch (markMode) {
            case ANNOTATION:
            case PPT_IMAGE:
                annotationManager.sendClear();
                break;
            case SINGLE_IMAGE:
            case MULTI_IMAGE:
            case FULLSCREEN_IMAGE:
                if (RemoteControlBaseApplication.sIsLowServerVersion) {
                    annotationManager.sendClear();
                    annotationManager.sendCloseAnnotation();
                }
                CaptureManager.getInstance().setDisplayOrientation(false, zoomMode);
                break;
            case LASERPEN:
                laserPenManager.sendReset();
                break;
            case SPOTLIGHT:
                laserPenManager.sendStop();
                break;
        }
        coverLayout.setVisibility(View.GONE);
    }

    /**
     * Set background
     */
    public void setIsBackGround(boolean isBackGround) {
        paintView.setIsBackground(isBackGround);
    }

    /**
     * Reset view to magnify mode.
     */
    public void resetToMagnify() {
        // Passes -1 as the cursor because magnify sends none; unlike restoreMagnifyMode this runs
        // the full exit path.
        setMarkMode(MarkTool.MAGNIFY, -1);
        toolsView.deselectTool();
    }

    /**
     * Set to magnify mode in current.
     */
    public void restoreMagnifyMode() {
        // Sets magnify directly without setMarkMode, so no exit messages are sent and the cover
        // and annotation manager keep their state.
        showToolbar();
        paintView.setToolType(ShapeType.SELECTOR);
        markMode = MarkTool.MAGNIFY;
    }

    /**
     * Handle motion event if it refers to annotation. Draw or send laser pen
     * coordinate. Otherwise dispatch it to Paint View considering presenter may
     * magnify the content.
     *
     * @param ev Motion event.
     */
    protected void handleMotionEvent(MotionEvent ev) {
        // Touch down and up are broadcast in every mode before any routing.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                EventBus.getDefault().post(GestureEvent.TOUCH_DOWN);
                break;
            case MotionEvent.ACTION_UP:
                EventBus.getDefault().post(GestureEvent.TOUCH_UP);
                break;
        }
        // Only non-magnify modes reach the controller. It gets a copy from MotionEvent.obtain, so
        // the controller's event and ev are clamped separately.
        if (paintController != null && markMode != MarkTool.MAGNIFY) {
            RectF realRect = getFixedRectF();
            MotionEvent event = MotionEvent.obtain(ev);
            // On servers below 30D the point is clamped and sent without a page key.
            if (RemoteControlBaseApplication.sIsLowServerVersionLowerThan30D) {
                event.setLocation(clampX(ev.getX(), realRect), clampY(ev.getY(), realRect));
                paintController.handleEvent(event, paintView.getRemotePaintRect());
            } else if (markMode == MarkTool.SPOTLIGHT) {
                // Spotlight uses the whole screen as its rect and skips clamping, so the pointer
                // can reach areas outside the paint rect.
                spotlightRect.set(0, 0, DisplayHelper.screenWidth, DisplayHelper.screenHeight);
                paintController.handleEventWithPage(event, spotlightRect, penColor);
            } else {
                event.setLocation(clampX(ev.getX(), realRect), clampY(ev.getY(), realRect));
                paintController.handleEventWithPage(event, paintView.getRemotePaintRect(), penColor);
            }
        }
        // ev is clamped again before local drawing so strokes stay inside the paint rect. In
        // magnify mode it passes through unchanged for zooming, and pointer modes never reach the
        // paint view.
        if (isAnnotationMode()) {
            RectF realRect = getFixedRectF();
            ev.setLocation(clampX(ev.getX(), realRect), clampY(ev.getY(), realRect));
            paintView.dispatchEvent(ev);
        } else if (markMode == MarkTool.MAGNIFY) {
            paintView.dispatchEvent(ev);
        }
    }

    protected RectF getRemoteRect() {
        return paintView.getRemotePaintRect();
    }

    protected RectF getFixedRectF() {
        return paintView.getPaintRect();
    }

    /**
     * Clamps to the rect's horizontal span; with left 0 and right 100, -5 gives 0, 150 gives 100
     * and 40 stays 40.
     */
    private float clampX(float value, RectF rectF) {
        if (value < rectF.left) {
            value = rectF.left;
        } else if (value > rectF.right) {
            value = rectF.right;
        }
        return value;
    }

    /**
     * Same as clampX, using the span from top to bottom.
     */
    private float clampY(float value, RectF rectF) {
        if (value < rectF.top) {
            value = rectF.top;
        } else if (value > rectF.bottom) {
            value = rectF.bottom;
        }
        return value;
    }

    protected boolean isAnnotationMode() {
        // Covers ANNOTATION and every variant that setMarkMode can translate it into.
        return markMode == MarkTool.ANNOTATION || markMode == MarkTool.SINGLE_IMAGE
                || markMode == MarkTool.FULLSCREEN_IMAGE || markMode == MarkTool.MULTI_IMAGE
                || markMode == MarkTool.PPT_IMAGE;
    }

    private void toggleAnnotation() {
        // Switching off returns to magnify. Switching on requests ANNOTATION, which setMarkMode
        // translates using zoomMode and displayMode, and logs a tracking event.
        if (isAnnotationMode()) {
            setMarkMode(MarkTool.MAGNIFY, -1);
            annotationManager.disable();
        } else {
            setMarkMode(MarkTool.ANNOTATION, -1);
            annotationManager.enable();
            EventTracker.onEvent(context, eventName, "批注笔");
        }
    }

    private void toggleSpotlight() {
        if (markMode == MarkTool.SPOTLIGHT) {
            setMarkMode(MarkTool.MAGNIFY, -1);
        } else {
            setMarkMode(MarkTool.SPOTLIGHT, -1);
            EventTracker.onEvent(context, eventName, "聚光灯");
        }
    }

    private void toggleLaserPen() {
        if (markMode == MarkTool.LASERPEN) {
            setMarkMode(MarkTool.MAGNIFY, -1);
        } else {
            // The cursor sent depends only on the server-version flag: 2 for low versions, 4
            // otherwise.
            if (RemoteControlBaseApplication.sIsLowServerVersion) {
                setMarkMode(MarkTool.LASERPEN, 2);
            } else {
                setMarkMode(MarkTool.LASERPEN, 4);
            }
            EventTracker.onEvent(context, eventName, "激光笔");
        }
    }

    public boolean isPointerMode() {
        // True for LASERPEN, SPOTLIGHT and any other MarkTool value outside magnify, NONE and the
        // annotation group.
        return markMode != MarkTool.MAGNIFY && markMode != MarkTool.NONE && !isAnnotationMode();
    }

    public void setPaintVisible() {
        paintView.releaseChildren(true);
    }

    // Handles model messages that reset the current mark mode.
    public void onEventMainThread(ModelMessage message) {
        // Removing the sticky copy stops EventBus from delivering the same message to later
        // subscribers.
        EventBus.getDefault().removeStickyEvent(message);
        JsonCommand model = message.getModel();
        // act 10 with cmd 111 forces magnify directly, without setMarkMode's exit messages and
        // without disabling the annotation manager. act 6 with cmd 24 acts only in an annotation
        // mode and goes through setMarkMode, so the clear or close messages are sent.
        if (model.getAct() == 10) {
            if (model.getCmd() == 111) {
                markMode = MarkTool.MAGNIFY;
                paintView.showTool();
                paintView.setToolType(ShapeType.SELECTOR);
                coverLayout.setVisibility(View.GONE);

                toolsView.deselectTool();
                EventBus.getDefault().post(GestureEvent.MAGNIFY_MODE);
            }
        } else if (model.getAct() == 6 && model.getCmd() == 24) {
            if (isAnnotationMode()) {
                setMarkMode(MarkTool.MAGNIFY, -1);
                toolsView.deselectTool();
                annotationManager.disable();
            }
        }
    }

    public void resetToolsView() {
        toolsView.expand();
    }

    public void collapseToolsView() {
        toolsView.collapse();
    }

    public void setToolsPosition(int curPageIndex, int totalPage) {
        toolsView.setPageIndicator(curPageIndex, totalPage);
    }

    public void onEventMainThread(PresentationCommand command) {
        switch (command) {
            case ANNOTATION:
                // This command only dims the paint view; annotation is entered through the pen
                // color commands.
                paintView.setDimmed(true);
                EventTracker.onEvent(getContext(), "CourseWarePen");
                break;
            case LASER_PEN:
                toggleLaserPen();
                EventTracker.onEvent(getContext(), "CourseWarePenLaser");
                break;
            case SPOT_LIGHT:
                toggleSpotlight();
                EventTracker.onEvent(getContext(), "CourseWarePenSpotLight");
                break;
            case PEN_RED:
                selectPenStroke(getResources().getColor(R.color.annotation_red));
                EventTracker.onEvent(getContext(), "CourseWarePenRed");
                break;
            case PEN_YELLOW:
                // Yellow, blue and undo are ignored on servers below 30D, and undo is sent only
                // when the paint view has annotations.
                if (!RemoteControlBaseApplication.sIsLowServerVersionLowerThan30D) {
                    selectPenStroke(getResources().getColor(R.color.annotation_yellow));
                    EventTracker.onEvent(getContext(), "CourseWarePenYellow");
                }
                break;
            case PEN_BLUE:
                if (!RemoteControlBaseApplication.sIsLowServerVersionLowerThan30D) {
                    selectPenStroke(getResources().getColor(R.color.annotation_blue));
                    EventTracker.onEvent(getContext(), "CourseWarePenBlue");
                }
                break;
            case UNDO:
                if (!RemoteControlBaseApplication.sIsLowServerVersionLowerThan30D) {
                    if (paintView.hasAnnotations()) {
                        annotationManager.sendUndo();
                        EventTracker.onEvent(getContext(), "CourseWarePen");
                        EventTracker.onEvent(getContext(), "CourseWarePenUndo");
                    }
                }
                break;
            case CLEAR_ANNOTATION:
                // Clears local strokes and tells the remote side to finish, without changing the
                // mark mode.
                paintView.clearView();
                annotationManager.sendFinish();
                EventTracker.onEvent(getContext(), "CourseWarePen");
                EventTracker.onEvent(getContext(), "CourseWarePenClear");
                break;
        }
    }

    private void selectPenStroke(int color) {
        // Picking the color already in use while annotating toggles annotation off; for example,
        // red and then red again returns to magnify. Another color is stored first. Then it either
        // enters annotation, whose pen stroke carries the new color, or, if already annotating,
        // sends the color by the same display-mode rules as setMarkMode and switches to that
        // color's page.
        if (isAnnotationMode() && color == penColor) {
            toggleAnnotation();
            if (RemoteControlBaseApplication.sIsLowServerVersionLowerThan30D) {
                paintView.clearView();
            }
        } else {
            penColor = color;
            if (!isAnnotationMode()) {
                toggleAnnotation();
            } else {
                if (displayMode == DisplayMode.PPT) {
                    annotationManager.sendColor(color, true);
                } else if (displayMode == DisplayMode.IMAGE) {
                    CaptureManager.getInstance().setDisplayOrientation(true, zoomMode);
                    if (RemoteControlBaseApplication.sIsLowServerVersion) {
                        annotationManager.sendColor(color, true);
                    }
                } else {
                    annotationManager.sendColor(color, true);
                }
                paintView.setCurrentPage(color);
            }
        }
    }

    public void setControlView(PPTOverviewListView overviewList) {
        toolsView.setControlView(overviewList);
    }

    public boolean isToolsListShowing() {
        // The result comes from toolsView.hideOverviewIfShown, so asking also runs that call.
        return toolsView.hideOverviewIfShown();
    }

    public void setOnListShowListener(AnnotationToolsView.ListShowListener listShowListener) {
        toolsView.setOnListShowListener(listShowListener);
    }

}
