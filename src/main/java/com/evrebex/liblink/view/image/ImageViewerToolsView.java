package com.evrebex.liblink.view.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrebex.liblink.DisplayHelper;
import com.evrebex.liblink.R;
import com.evrebex.liblink.callback.TouchHandler;
import com.evrebex.liblink.event.RemoteKey;
import com.evrebex.liblink.event.ToolEvent;
import com.evrebex.liblink.manager.annotation.AnnotationView;
import com.evrebex.liblink.view.ToastHelper;
import com.evrebex.liblink.view.popupwindow.IndicatorPopupWindow;
import com.evrebex.liblink.view.popupwindow.IndicatorView;
import com.evrebex.liblink.view.shape.ShapeType;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Tools over the image viewers, put together from the presentation bar (end, camera, exit
 * drawing, page), the image tools bar (EN, rotate, annotate, laser, spotlight, medal) and, while
 * drawing, the annotation button group (pens, undo). Clicks post the button's RemoteKey. Over the
 * multi-image layout it is also the annotation surface strokes are drawn on.
 */
public class ImageViewerToolsView extends RelativeLayout implements AnnotationView, View.OnClickListener {

    RectF paintRect = new RectF();
    ImageToolsBar drawingBar;
    EnInsertionView insertIntoEnIndicator;
    IndicatorPopupWindow annotationPopup;

    private final FrameLayout topBar;
    private final RelativeLayout bottomBar;
    private final PresentationToolsBar presentationBar;
    private final AnnotationButtonGroup annotationGroup;
    private final TextView pageText;
    private int currentPage = -1;
    private int totalPages = -1;
    private boolean painting;
    private boolean vertical = true;
    private boolean enHintArmed;
    private boolean uploading;
    private boolean fileDeleted;
    private boolean active = true;

    // Strokes drawn while this view is the annotation surface
    private final List<Path> strokes = new ArrayList<Path>();
    private final List<Integer> strokeColors = new ArrayList<Integer>();
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ShapeType toolType = ShapeType.SELECTOR;
    private int penColor = DisplayHelper.annotationColor;
    private Path currentStroke;

    public ImageViewerToolsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        inflate(context, R.layout.link_annotation_tools_view_layout, this);
        topBar = (FrameLayout) findViewById(R.id.link_image_viewer_tools_viewer_top_bar);
        bottomBar = (RelativeLayout) findViewById(R.id.link_image_viewer_tools_viewer_bottom_bar);
        topBar.setBackgroundColor(getResources().getColor(R.color.half_transparent));
        bottomBar.setBackgroundColor(getResources().getColor(R.color.half_transparent));

        presentationBar = new PresentationToolsBar(context);
        presentationBar.setClickListener(this);
        presentationBar.setPresentationMode(true);
        pageText = new TextView(context);
        pageText.setTextColor(0xFFFFFFFF);
        pageText.setGravity(Gravity.CENTER);
        topBar.addView(presentationBar, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        topBar.addView(pageText, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        drawingBar = new ImageToolsBar(context);
        drawingBar.setOnButtonClickListener(this);
        bottomBar.addView(drawingBar);
        annotationGroup = new AnnotationButtonGroup(context);
        annotationGroup.setButtonClickListener(this);
        annotationGroup.setUndoBtnLongClickListener(new ToolsLongClickListener(this));
        annotationGroup.setShown(false);
        bottomBar.addView(annotationGroup);

        insertIntoEnIndicator = new EnInsertionView(context);
        insertIntoEnIndicator.setIndicatorText(R.string.link_image_viewer_insert_into_en_hint);
        insertIntoEnIndicator.setOnClickListener(new ToolsClickListener(this));
        insertIntoEnIndicator.setVisibility(GONE);
        addView(insertIntoEnIndicator);
        initAnnotationPopup(context);
    }

    private void initAnnotationPopup(Context context) {
        View content = inflate(context, R.layout.link_annotation_clear_layout, null);
        int arrow = getResources().getDimensionPixelSize(R.dimen.link_annotation_popup_indicator_height);
        int height = getResources().getDimensionPixelSize(R.dimen.link_annotation_popup_window_width) / 3;
        content.findViewById(R.id.link_annotation_clear_textview).setLayoutParams(
                new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, height));
        annotationPopup = new IndicatorPopupWindow(context, LayoutParams.WRAP_CONTENT, height + arrow, content);
        content.setOnClickListener(new ClearAnnotationClickListener(this));
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() instanceof RemoteKey) {
            EventBus.getDefault().post(v.getTag());
        }
    }

    /** The tool bars switch to the pens when annotation starts; the group warns on many undos. */
    public void onEventMainThread(ToolEvent event) {
        if (event == ToolEvent.ANNOTATION) {
            setPainting(true);
        } else if (event == ToolEvent.MULTIPLE_UNDO) {
            ToastHelper.showToastResFor(getContext(), R.string.link_annocation_clear_tip, 0);
        }
    }

    private void setPainting(boolean paint) {
        painting = paint;
        drawingBar.setVisibility(paint ? GONE : VISIBLE);
        annotationGroup.setShown(paint);
        presentationBar.setExitPaintMode(paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        post(new ToolsBoundsRunnable(this));
    }

    public void hideBars() {
        topBar.setVisibility(INVISIBLE);
        bottomBar.setVisibility(INVISIBLE);
    }

    public void showBars() {
        topBar.setVisibility(vertical ? VISIBLE : GONE);
        bottomBar.setVisibility(VISIBLE);
    }

    /** Inverted flag as in the bars: true dims and disables the tools. */
    public void setToolsEnabled(boolean dimmed) {
        drawingBar.setButtonsDimmed(dimmed);
        annotationGroup.setButtonsEnabledState(dimmed);
        presentationBar.setEnabledState(dimmed);
    }

    public void setKeySelected(boolean selected, RemoteKey key) {
        drawingBar.updateToolSelection(selected, key);
        annotationGroup.handleToolSelection(selected, key);
        if (key == RemoteKey.ANNOTATION) {
            setPainting(selected);
        }
    }

    public void clearSelection() {
        drawingBar.clearSelection();
        annotationGroup.clearSelection();
    }

    /** Clears the tool selections and the popup, as after the page or rotation changed. */
    public void resetDrawing() {
        clearSelection();
        annotationPopup.dismiss();
    }

    /** Back to the tools bar from the pens. */
    public void resetToolKeys() {
        resetDrawing();
        setPainting(false);
    }

    public void exitPaint() {
        setPainting(false);
        annotationGroup.collapse();
    }

    public boolean dismissInsertIntoEnIndicator() {
        if (insertIntoEnIndicator.getVisibility() == VISIBLE) {
            hideInsertIntoEnIndicator();
            return true;
        }
        return false;
    }

    public void hideInsertIntoEnIndicator() {
        insertIntoEnIndicator.setVisibility(GONE);
    }

    public boolean isUndoVisible() {
        return painting;
    }

    public boolean isDrawingActive() {
        return drawingBar.hasSelection();
    }

    /** Portrait: presentation bar on top, tool bars across the bottom. */
    public void showVerticalLayout() {
        vertical = true;
        moveBar(topBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        presentationBar.expand();
        drawingBar.expand();
        annotationGroup.expand();
        topBar.setVisibility(VISIBLE);
    }

    /** Landscape: everything in the bottom bar, presentation buttons left, tools right. */
    public void showHorizontalLayout() {
        vertical = false;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        params.addRule(ALIGN_PARENT_LEFT);
        moveBar(bottomBar, params);
        presentationBar.collapse();
        drawingBar.collapse();
        annotationGroup.collapse();
        topBar.setVisibility(GONE);
    }

    private void moveBar(ViewGroup parent, ViewGroup.LayoutParams params) {
        if (presentationBar.getParent() != parent) {
            ((ViewGroup) presentationBar.getParent()).removeView(presentationBar);
            parent.addView(presentationBar, 0, params);
        }
    }

    /** Page text: "current/total", only the total while current is below 1; total -1 keeps it. */
    public void setPageInfo(int current, int total) {
        currentPage = current;
        if (total >= 0) {
            totalPages = total;
        }
        if (currentPage > 0) {
            pageText.setText(totalPages > 0 ? currentPage + "/" + totalPages : String.valueOf(currentPage));
        } else {
            pageText.setText(totalPages > 0 ? String.valueOf(totalPages) : "");
        }
    }

    /** Shows or hides the tool a key stands for. */
    public void applyToolState(RemoteKey key, boolean enabled) {
        switch (key) {
            case INSERT_INTO_EN:
                drawingBar.setEnButtonHidden(!enabled);
                if (enabled && !enHintArmed) {
                    enHintArmed = true;
                    drawingBar.runWhenLaidOut(new ToolsMedalRunnable(this));
                }
                break;
            case ROTATION:
                drawingBar.setRotateHidden(!enabled);
                break;
            case ANNOTATION:
                drawingBar.setAnnotationHidden(!enabled);
                break;
            case LASER_PEN:
                drawingBar.setLaserPenHidden(!enabled);
                break;
            case SPOT_LIGHT:
                drawingBar.setSpotlightHidden(!enabled);
                break;
            default:
                break;
        }
    }

    /** Tools as they start in the multi-image layout. */
    public void initKeys() {
        resetToolKeys();
        setMultiKeysVisible(true);
    }

    public void setControllableListener(TouchHandler listener) {
        setOnTouchListener(listener);
    }

    /** Multi-image layout: the presentation bar ends the presentation. */
    public void setMultiKeysVisible(boolean visible) {
        presentationBar.setPresentationMode(visible);
    }

    /** One image of the layout: the presentation bar goes back to the layout. */
    public void setSingleKeysVisible(boolean visible) {
        presentationBar.setPresentationMode(!visible);
    }

    public void setExpanded(boolean expanded) {
        if (expanded) {
            annotationGroup.expand();
        } else {
            annotationGroup.collapse();
        }
    }

    public void setActive(boolean active) {
        this.active = active;
        refreshUploadState();
    }

    public void setFileDeleted(boolean deleted) {
        fileDeleted = deleted;
        refreshUploadState();
    }

    public void disableTools() {
        uploading = true;
        refreshUploadState();
    }

    public void enableTools() {
        uploading = false;
        refreshUploadState();
    }

    public void onUploadFinished() {
        enableTools();
    }

    /** Tools are usable while active, not uploading and the file is on the PC. */
    public void refreshUploadState() {
        boolean dimmed = uploading || fileDeleted || !active;
        drawingBar.setButtonsDimmed(dimmed);
        annotationGroup.setButtonsEnabledState(dimmed);
    }

    final void showAnnotationPopup() {
        int[] location = new int[2];
        annotationGroup.getLocationOnScreen(location);
        int arrow = getResources().getDimensionPixelSize(R.dimen.link_annotation_popup_indicator_height);
        int width = getResources().getDimensionPixelSize(R.dimen.link_annotation_popup_window_width) * 5 / 6;
        annotationPopup.setIndicator(new Point(width - arrow, arrow / 2), IndicatorView.Side.BOTTOM,
                getResources().getColor(R.color.half_transparent));
        annotationPopup.showAt(bottomBar, 0, DisplayHelper.screenWidth - width - arrow,
                location[1] - annotationPopup.getPopupHeight());
    }

    // ---- annotation surface over the multi-image layout ----

    @Override
    public void dispatchEvent(MotionEvent event) {
        if (toolType != ShapeType.BRUSH) {
            return;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                currentStroke = new Path();
                currentStroke.moveTo(event.getX(), event.getY());
                strokes.add(currentStroke);
                strokeColors.add(penColor);
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentStroke != null) {
                    currentStroke.lineTo(event.getX(), event.getY());
                }
                break;
            default:
                currentStroke = null;
                break;
        }
        invalidate();
    }

    @Override
    public void clearView() {
        strokes.clear();
        strokeColors.clear();
        invalidate();
    }

    /** Undoes the last stroke; false when there was none. */
    @Override
    public boolean hasAnnotations() {
        if (strokes.isEmpty()) {
            return false;
        }
        strokes.remove(strokes.size() - 1);
        strokeColors.remove(strokeColors.size() - 1);
        invalidate();
        return true;
    }

    @Override
    public RectF getPaintRect() {
        return paintRect;
    }

    @Override
    public RectF getRemotePaintRect() {
        return paintRect;
    }

    @Override
    public int getViewWidth() {
        return getWidth();
    }

    @Override
    public int getViewHeight() {
        return getHeight();
    }

    @Override
    public void setToolType(ShapeType type) {
        toolType = type;
    }

    /** The annotation controller passes the pen colour here. */
    @Override
    public void setCurrentPage(int color) {
        penColor = color;
    }

    @Override
    public void postTask(Runnable runnable) {
        post(runnable);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < strokes.size(); i++) {
            strokePaint.setColor(strokeColors.get(i));
            canvas.drawPath(strokes.get(i), strokePaint);
        }
    }
}
