/*
 * Abstract TextureView that renders a bitmap with its annotation shapes and live brush strokes,
 * and routes touch and remote stroke input into status panels. Repaints are requested as rects on
 * repaintQueue, either directly through setTransferRect or as one full-area rect through
 * invalidateCanvas, which refresh and finishStroke both end in. A DrawingThread waits on the
 * view's monitor, drains the queue, unions the rects and calls drawFrame, which layers bitmap,
 * shapes, brushes, mask, medal, hint and cover on a locked canvas. The shapes list is guarded by
 * lock, while frame drawing and panel resets are guarded by canvasLock. Shape lists are kept in
 * LruListCache per bitmap tag; the drawing thread is started by resize and stopped when the
 * surface is destroyed.
 */
package com.evrebex.liblink.view.annotation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.graphics.PorterDuff.Mode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TextureView;

import com.evrebex.liblink.DisplayHelper;
import com.evrebex.liblink.R;
import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.callback.ChangeListener;
import com.evrebex.liblink.data.LruListCache;
import com.evrebex.liblink.util.BackgroundExecutor;
import com.evrebex.liblink.util.DimenUtils;
import com.evrebex.liblink.view.shape.Shape;
import com.evrebex.liblink.view.shape.ShapeType;
import com.evrebex.liblink.view.status.BrushStatus;
import com.evrebex.liblink.view.status.ImageStatus;
import com.evrebex.liblink.view.status.Status;
import com.evrebex.liblink.view.status.TouchPadStatus;
import com.evrebex.liblink.view.image.ImageViewerMedalView;
import com.renvivex.commons.utils.Logger;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingDeque;

public abstract class PlainWhiteboardView extends TextureView implements ChangeListener, PaintHost, ShapeContainer {
    private final String logTag = "PlainWhiteboardView";
    /**
     * Guards the shapes list and the drawing thread reference. drawShapesIn holds it while
     * iterating, so during a frame it nests inside canvasLock.
     */
    protected final Object lock = new Object();
    /**
     * Held for the whole of drawFrame and around panel resets and hint changes, so a frame never
     * sees a panel half reset.
     */
    final Object canvasLock = new Object();
    protected final float defaultStrokeWidth = 6.0F;
    protected Context context;
    protected BitmapViewport transformHelper;
    protected ImageStatus selectorPanel;
    protected Status currentPanel;
    protected float strokeWidth;
    protected float scale;
    protected float remoteScale;
    protected int penColor;
    protected int backgroundColor;
    protected ShapeType toolType;
    /**
     * View-sized area in pixels. It is the rect that ClearRunnable queues and the bounds that the
     * masks and the hint are laid out in; it is replaced on resize and on size change.
     */
    protected Rect workingRect;
    /**
     * Where the bitmap content sits in view coordinates. Shapes are bounded by it, and it moves
     * with every matrix applied to the viewport.
     */
    protected RectF paintRect;
    protected RectF remotePaintRect;
    protected CopyOnWriteArrayList<Shape> shapes;
    protected Bitmap bitmap;
    protected Canvas canvas;
    /**
     * Dirty rects waiting for the drawing thread. Producers put a rect and then notify on the
     * view's monitor; the DrawingThread drains the queue.
     */
    LinkedBlockingDeque<Rect> repaintQueue;
    BrushStatus brushPanel;
    BrushStatus brushPanelBackup;
    /**
     * Set when the surface is destroyed or the board is reset, and cleared by resize. While it is
     * set, drawCachedBitmap and drawShapes post the canvas without drawing.
     */
    boolean surfaceLost;
    /**
     * Set once the bitmap has been drawn. Together with active and dirty, it decides whether
     * drawFrame paints at all.
     */
    boolean rendered;
    /**
     * Set after the first sizing on SizeChangeThread. Until then, a sizing only sets the content
     * rect instead of recomputing the matrix.
     */
    boolean ready;
    /**
     * Copy of paintRect taken when the surface is destroyed. The next size change uses it once to
     * restore the view, then drops it.
     */
    RectF savedRect;
    private int medalId;
    private Rect medalRect;
    private boolean medalRemoveable;
    private boolean medalVisible;
    private TouchPadStatus shapePanel;
    private boolean active;
    /**
     * True while a remote stroke is open. undo, setLayerIndex and onResize close it first at
     * lastX, lastY.
     */
    private boolean touchDown;
    /**
     * True between remote strokes; an onMove that arrives while it is set starts a new stroke.
     */
    private boolean waitingForDown;
    private int hintResId;
    private Paint textPaint;
    private DrawingThread drawingThread;
    private boolean background;
    private boolean locked;
    private boolean showMask;
    /**
     * Two reusable band rects for drawMasks, allocated once in init.
     */
    private RectF[] dirtyRects;
    private boolean dirty;
    private Paint maskPaint;
    private RectF savedPaintRect;
    private int lastX;
    private int lastY;
    private MotionEvent lastTouchEvent;
    private boolean touchActive;
    private boolean blackScreenVisible;
    private Paint coverPaint;
    private int layerIndex;
    private String bitmapTag;

    /**
     * Rects start at the screen size from DisplayHelper and are replaced once the surface reports
     * its real size. A value of -1 in medalId or hintResId means none.
     */
    public PlainWhiteboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.strokeWidth = 6.0F;
        this.scale = 1.0F;
        this.remoteScale = 1.0F;
        this.penColor = DisplayHelper.annotationColor;
        this.backgroundColor = 0;
        this.toolType = ShapeType.SELECTOR;
        this.workingRect = new Rect(0, 0, DisplayHelper.screenWidth, DisplayHelper.screenHeight);
        this.paintRect = new RectF(0.0F, 0.0F, (float)DisplayHelper.screenWidth, (float)DisplayHelper.screenHeight);
        this.remotePaintRect = new RectF(0.0F, 0.0F, (float)DisplayHelper.screenWidth, (float)DisplayHelper.screenHeight);
        this.waitingForDown = true;
        this.touchDown = false;
        this.medalId = -1;
        this.hintResId = -1;
        this.init(context);
    }

    public PlainWhiteboardView(Context context) {
        this(context, (AttributeSet)null, 0);
    }

    public PlainWhiteboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setZoomMode(int pannelZoomMode) {
        this.selectorPanel.setTransformMode(pannelZoomMode);
    }

    public void zoomAt(float scale, float anchorX, float anchorY) {
        this.selectorPanel.zoomAt(scale, anchorX, anchorY);
    }

    /**
     * An active view repaints on every queued rect, so becoming active also queues a full repaint
     * at once.
     */
    public void setActive(boolean active) {
        this.active = active;
        if(this.active) {
            this.finishStroke();
        }

    }

    /**
     * Acts only when no medal is held or the medal is removable, and repaints only when the flag
     * actually changes.
     */
    public void setMedalVisible(boolean flag) {
        if(this.medalId == -1 || this.medalRemoveable) {
            if(!this.medalVisible && flag) {
                this.medalVisible = true;
                this.finishStroke();
            } else if(this.medalVisible && !flag) {
                this.medalVisible = false;
                this.finishStroke();
            }
        }

    }

    /**
     * Fails only while a medal is held and not removable. Otherwise it takes the new id and queues
     * a repaint of medalRect when the id changed; the same id still returns true, without a
     * repaint. If updateMedalRect has not run yet, medalRect is null and setTransferRect queues
     * nothing.
     */
    public boolean claimMedal(int newMedalId) {
        boolean result;
        if(this.medalId != -1 && !this.medalRemoveable) {
            result = false;
        } else {
            if(this.medalId != newMedalId) {
                this.medalId = newMedalId;
                this.setTransferRect(this.medalRect);
            }

            result = true;
        }

        return result;
    }

    /**
     * A tap inside the medal area releases the medal. The event carries the old id and the view id
     * plus one, and medalId is cleared so drawFrame stops drawing the medal.
     */
    public void handleMedalTap(float x, float y) {
        if(this.medalId != -1 && this.medalRect.contains((int)x, (int)y)) {
            ImageViewerMedalView.MedalEvent evt = new ImageViewerMedalView.MedalEvent(this.medalId, this.getId() + 1);
            this.medalId = -1;
            EventBus.getDefault().post(evt);
            this.finishStroke();
        }

    }

    /**
     * The id is written under canvasLock because drawFrame reads it while holding that lock; -1
     * hides the hint.
     */
    public void setHintText(@StringRes int resId) {
        synchronized(this.canvasLock) {
            this.hintResId = resId;
        }

        this.finishStroke();
    }

    /**
     * initData and initStatusPanels run first because the gesture setting below needs
     * selectorPanel to exist.
     */
    private void init(Context context) {
        this.context = context;
        this.initData();
        this.initStatusPanels();
        this.setupTextureListener();
        this.backgroundColor = this.getResources().getColor(R.color.app_bg);
        this.transformHelper = new BitmapViewport(this);
        this.textPaint = new Paint(1);
        this.textPaint.setStrokeWidth(3.0F);
        // Text size is the resource dimension multiplied by the display density.
        this.textPaint.setTextSize(DimenUtils.getDimension(R.dimen.first_usage_button_text_size, this.getResources()) * DisplayHelper.density);
        this.textPaint.setColor(-1);
        this.textPaint.setTextAlign(Align.CENTER);
        this.coverPaint = new Paint();
        this.coverPaint.setColor(this.getResources().getColor(R.color.cover_transparent));
        this.coverPaint.setStyle(Style.FILL);
        if(RemoteControlBaseApplication.sIsLowServerVersion) {
            this.selectorPanel.setGestureEnabled(true);
        }

        this.maskPaint = new Paint();
        this.maskPaint.setColor(this.getResources().getColor(R.color.app_bg));
        // The mask is the app background at 204 of 255 alpha, so the content shows faintly through
        // it.
        this.maskPaint.setAlpha(204);
        this.maskPaint.setStyle(Style.FILL);
        this.dirtyRects = new RectF[2];

        for(int i = 0; i < 2; ++i) {
            this.dirtyRects[i] = new RectF();
        }

    }

    private void setupTextureListener() {
        this.setSurfaceTextureListener(new SurfaceTextureHandler(this));
    }

    /**
     * Places the medal in the top-right corner: the right edge sits at view width minus
     * marginRight, and the top at the two top margins added. Example: width 1080, a medal 60 wide
     * and marginRight 20 give left 1000 and right 1060. It depends on getWidth(), so it is rerun
     * after each resize.
     */
    final void updateMedalRect() {
        int edgeSize = this.getResources().getDimensionPixelSize(R.dimen.link_single_image_medal_width);
        int medalW = DisplayHelper.getMedalBitmap(0).getWidth();
        int medalH = DisplayHelper.getMedalBitmap(0).getHeight();
        // A medal wider than the limit is drawn as an edgeSize square
        if(edgeSize < medalW) {
            medalH = edgeSize;
            medalW = edgeSize;
        }

        int marginRight = this.getResources().getDimensionPixelSize(R.dimen.file_multi_images_fullscreen_medal_marginRight);
        int marginTop = this.getResources().getDimensionPixelSize(R.dimen.file_multi_images_fullscreen_medal_marginTop);
        this.medalRect = new Rect(this.getWidth() - medalW - marginRight, marginTop + this.getContext().getResources().getDimensionPixelSize(R.dimen.file_multi_images_item_marginTop), this.getWidth() - marginRight, marginTop + medalH + this.getContext().getResources().getDimensionPixelSize(R.dimen.file_multi_images_item_marginTop));
    }

    /**
     * Called from SizeChangeThread. It resets remoteScale, clears surfaceLost so drawing resumes,
     * makes sure a drawing thread exists, then resets all three panels and refreshes the viewport
     * under canvasLock.
     */
    void resize(int w, int h) {
        this.workingRect = new Rect(0, 0, w, h);
        this.workingRect.right = w;
        this.workingRect.bottom = h;
        this.resetScale();
        this.surfaceLost = false;
        this.startDrawingThread();
        synchronized(this.canvasLock) {
            this.brushPanel.reset();
            this.brushPanelBackup.reset();
            this.selectorPanel.reset();
            this.transformHelper.refreshView();
        }
    }

    /**
     * Null shapes are ignored. The shape gets the current paintRect as bounds and the layer index
     * as base rotation before it joins the list. The producing panel is then reset under
     * canvasLock, and a full repaint is queued.
     */
    @Override
    public void addShape(Shape shape, Status panel) {
        if(shape != null) {
            shape.setBounds(this.paintRect);
            shape.setBaseRotation(this.layerIndex);
            synchronized(this.lock) {
                this.shapes.add(shape);
            }

            synchronized(this.canvasLock) {
                panel.reset();
            }

            this.finishStroke();
        }

    }

    /**
     * remoteScale applies only when sIsLowServerVersionLowerThan30D is set; otherwise the result
     * is 1.
     */
    public float getRemoteStokeScale() {
        return !RemoteControlBaseApplication.sIsLowServerVersionLowerThan30D?1.0F:this.remoteScale;
    }

    final void onSurfaceLost() {

    }

    /**
     * Under lock, a new thread is created only when none exists or the old one has ended, so
     * repeated resizes reuse a live loop.
     */
    private void startDrawingThread() {
        synchronized(this.lock) {
            if(this.drawingThread == null || !this.drawingThread.isAlive()) {
                this.drawingThread = new DrawingThread();
                this.drawingThread.start();
            }

        }
    }

    /**
     * Stops the loop and forgets it; the next resize starts a fresh thread.
     */
    final void stopDrawingThread() {
        if(this.drawingThread != null) {
            this.drawingThread.stopLoop();
            this.drawingThread = null;
        }

    }

    public void resetScale() {
        this.remoteScale = 1.0F;
    }

    protected void initStatusPanels() {
        Logger.logDebug("PlainWhiteboardView", "initStatusPanels", new Object[0]);
        this.brushPanel = new BrushStatus(this, this);
        this.brushPanelBackup = new BrushStatus(this, this);
        this.selectorPanel = new ImageStatus(this, this);
        this.shapePanel = new TouchPadStatus(this, this);
        this.currentPanel = this.selectorPanel;
    }

    private void initData() {
        Logger.logDebug("PlainWhiteboardView", "initDatas", new Object[0]);
        this.repaintQueue = new LinkedBlockingDeque<>();
        this.shapes = new CopyOnWriteArrayList<>();
    }

    /**
     * Stroke width follows the outer scale with a floor of 2. Scale 0.5 gives 3; scale 0.25 gives
     * 1.5, which is raised to 2.
     */
    public void setScale(float outerScale) {
        this.scale = outerScale;
        this.strokeWidth = 6.0F * outerScale;
        this.strokeWidth = this.strokeWidth > 2.0F?this.strokeWidth:2.0F;
    }

    public void refresh() {
        this.invalidateCanvas();
    }

    /**
     * Ignored while the view is in the background. Every event goes to the current panel. In
     * selector mode a copy is also kept: on the listed pointer-down codes it is posted on the
     * EventBus with touchActive set, and on the listed release codes it is rewritten to action 1,
     * posted, and the gesture ends.
     */
    public void dispatchTouch(MotionEvent event) {
        if(!this.background) {
            this.currentPanel.onTouchEvent(event);
            if(this.currentPanel == this.selectorPanel) {
                this.onTouchHook(event);
                this.lastTouchEvent = MotionEvent.obtain(event);
                if(event.getAction() == 5 || event.getAction() == 261) {
                    this.touchActive = true;
                    EventBus.getDefault().post(this.lastTouchEvent);
                } else if(event.getAction() == 1 || event.getAction() == 262) {
                    this.lastTouchEvent.setAction(1);
                    EventBus.getDefault().post(this.lastTouchEvent);
                    this.touchActive = false;
                    this.lastTouchEvent = null;
                }
            }

        }
    }

    /**
     * Reposts the last kept selector event only when a copy exists, no gesture started by the
     * pointer-down codes is in progress, and the view is not locked.
     */
    @Override
    public void commitDrawing() {
        if(!this.touchActive && this.lastTouchEvent != null && !this.locked) {
            EventBus.getDefault().post(this.lastTouchEvent);
        }

    }

    protected void onTouchHook(MotionEvent event) {
    }

    /**
     * Showing the mask also locks the view, which stops commitDrawing from posting; drawFrame
     * draws the mask bands while the mask is shown.
     */
    public void setShowMask(boolean show) {
        this.showMask = show;
        this.setLocked(show);
        this.finishStroke();
    }

    public void setLocked(boolean lock) {
        this.locked = lock;
    }

    /**
     * Switches panels only when the type changes: the outgoing panel's onEnter receives the target
     * panel before the swap. A type other than SELECTOR or BRUSH is recorded but keeps the current
     * panel. A full repaint is queued even when nothing changed.
     */
    private void applyToolType(ShapeType type) {
        if(this.toolType != type) {
            this.toolType = type;
            switch(this.toolType) {
            case SELECTOR:
                this.currentPanel.onEnter(this.selectorPanel);
                this.selectorPanel.onExit();
                this.currentPanel = this.selectorPanel;
                break;
            case BRUSH:
                this.currentPanel.onEnter(this.brushPanelBackup);
                this.currentPanel = this.brushPanelBackup;
            }
        }

        this.invalidateCanvas();
    }

    public void setToolType(ShapeType type) {
        this.applyToolType(type);
    }

    /**
     * The same matrix moves both the viewport and paintRect, so shapes bounded by paintRect stay
     * aligned with the bitmap. This runs under lock, the same lock drawShapesIn holds while
     * drawing.
     */
    @Override
    public void applyMatrix(Matrix reverseMatrix) {
        synchronized(this.lock) {
            this.transformHelper.concatMatrix(reverseMatrix);
            reverseMatrix.mapRect(this.paintRect);
            this.refresh();
        }
    }

    /**
     * Draws only for a non-empty rect, and only when the bitmap has not been drawn yet, the view
     * is active, or shapes changed. Once rendered, an inactive view skips repaints until something
     * clears rendered or sets active or dirty, as undo and clearShapes2 do. Layers, bottom to top:
     * background, bitmap, shapes and brushes, mask, medal, hint cover and text, black cover.
     */
    private synchronized void drawFrame(Rect dirtyRect) {
        if(dirtyRect.width() > 0 && dirtyRect.height() > 0 && (!this.rendered || this.active || this.dirty)) {
            synchronized(this.canvasLock) {
                Canvas canvas = this.lockCanvasFor(dirtyRect);
                if(canvas == null) {
                    // Surface not ready yet, queue a full repaint
                    this.setTransferRect(this.workingRect);
                } else {
                    // CLEAR mode first wipes the canvas to transparent, then the background colour
                    // is painted over it.
                    canvas.drawColor(this.backgroundColor, Mode.CLEAR);
                    canvas.drawColor(this.backgroundColor);
                    // Mask bands are laid out against the whole working area, not against the
                    // dirty rect.
                    RectF dirtyF1 = new RectF(this.workingRect);
                    if(this.transformHelper.getBitmap() != null && this.transformHelper.getDisplayMatrix() != null) {
                        this.drawCachedBitmap(canvas);
                    }

                    this.drawShapes(canvas);
                    if(this.showMask) {
                        this.drawMasks(canvas, dirtyF1);
                    }

                    if(this.medalId >= 0) {
                        canvas.drawBitmap(DisplayHelper.getMedalBitmap(this.medalId), (Rect)null, this.medalRect, (Paint)null);
                    }

                    if(this.hintResId != -1) {
                        canvas.drawColor(this.getResources().getColor(R.color.cover_transparent));
                        this.drawHint(canvas);
                    }

                    if(this.blackScreenVisible) {
                        canvas.drawRect(this.paintRect, this.coverPaint);
                    }

                    this.unlockAndPost(canvas);
                }
            }
        }

    }

    /**
     * The frame is marked as rendered only when the bitmap is actually drawn.
     */
    private void drawCachedBitmap(Canvas canvas) {
        if(this.surfaceLost) {
            this.unlockAndPost(canvas);
        } else {
            this.rendered = true;
            canvas.drawBitmap(this.transformHelper.getBitmap(), this.transformHelper.getDisplayMatrix(), (Paint)null);
        }

    }

    /**
     * Shapes are drawn first, then the backup brush panel's strokes, then brushPanel's remote
     * strokes on top. dirty is cleared, so the next frame needs a fresh reason to draw.
     */
    private void drawShapes(Canvas canvas) {
        if(this.surfaceLost) {
            this.unlockAndPost(canvas);
        } else {
            this.drawShapesIn(canvas, this.paintRect);
            this.brushPanelBackup.drawBrushes(canvas);
            this.brushPanel.drawBrushes(canvas);
            this.dirty = false;
        }

    }

    /**
     * Each shape is drawn within the given rect under lock, the lock that also guards adds,
     * removals and swaps of the list.
     */
    protected void drawShapesIn(Canvas canvas, RectF drawingRect) {
        synchronized(this.lock) {
            for(Shape s : this.shapes) {
                s.draw(canvas, drawingRect);
            }

        }
    }

    // Shades the areas above and below the content rect
    private void drawMasks(Canvas canvas, RectF workingRectF) {
        RectF rect = this.transformHelper.getContentRect();
        // Draws nothing unless the content rect lies fully inside the working area. Example: a
        // working area 0 to 1000 high with content 200 to 800 gives bands 0 to 200 and 800 to
        // 1000. sort and the intersect with workingRect keep each band ordered and on screen.
        if(rect != null && workingRectF != null && workingRectF.contains(rect)) {
            this.dirtyRects[0].set(workingRectF.left, workingRectF.top, workingRectF.right, rect.top);
            this.dirtyRects[1].set(workingRectF.left, rect.bottom, workingRectF.right, workingRectF.bottom);

            for(int i = 0; i < 2; ++i) {
                this.dirtyRects[i].sort();
                this.dirtyRects[i].intersect(0.0F, 0.0F, (float)this.workingRect.right, (float)this.workingRect.bottom);
                canvas.drawRect(this.dirtyRects[i].left, this.dirtyRects[i].top, this.dirtyRects[i].right, this.dirtyRects[i].bottom, this.maskPaint);
            }

        }
    }

    /**
     * The baseline centres the text vertically. With a working area 0 to 1000, font top -40 and
     * font bottom 10, the baseline is (1000 + 40 - 10) / 2 = 515, so the glyphs span 475 to 525
     * around 500.
     */
    private void drawHint(Canvas canvas) {
        String text = this.getResources().getString(this.hintResId);
        FontMetricsInt fmi = this.textPaint.getFontMetricsInt();
        int baseline = (this.workingRect.bottom + this.workingRect.top - fmi.bottom - fmi.top) / 2;
        canvas.drawText(text, (float)this.workingRect.centerX(), (float)baseline, this.textPaint);
    }

    @Override
    public int getCurrentPenColor() {
        return this.penColor;
    }

    /**
     * A null rect or a missing queue adds nothing, but the drawing thread is still woken; it finds
     * the queue empty and waits again.
     */
    @Override
    public void setTransferRect(Rect rect) {
        Logger.logDebug("PlainWhiteboardView", "RequestRepaint, benchmark, thread time=%d", new Object[]{Long.valueOf(System.nanoTime())});

        try {
            if(this.repaintQueue != null && rect != null) {
                this.repaintQueue.put(rect);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        synchronized(this) {
            this.notifyAll();
        }
    }

    /**
     * Runs ClearRunnable on the background executor, so every refresh and finishStroke ends as one
     * full-area repaint that replaces any smaller queued rects.
     */
    @Override
    public void invalidateCanvas() {
        BackgroundExecutor.execute(new ClearRunnable(this));
    }

    @Override
    public void finishStroke() {
        this.refresh();
    }

    @Override
    public void clearShapes() {}

    /**
     * Small and large resolution tags share one cache entry. For example, 'p_small_resolution' on
     * view 5 becomes 'p_large_resolution:5', and a null tag becomes 'null:5'. Only when the tag
     * changes is the shape list replaced by the cached list and rotated to the current layer.
     */
    public void setBitmapTag(String bitmapTag) {
        String tag = bitmapTag;
        if(bitmapTag != null && bitmapTag.contains("small_resolution")) {
            tag = bitmapTag.replace("small_resolution", "large_resolution");
        }

        // Shapes are cached per bitmap tag and view id
        tag = tag + ":" + this.getId();
        if(this.bitmapTag == null || !this.bitmapTag.equals(tag)) {
            this.bitmapTag = tag;
            synchronized(this.lock) {
                this.shapes = (CopyOnWriteArrayList)LruListCache.getInstance().get(this.bitmapTag);
                this.notifyShapesLayer(this.layerIndex);
            }
        }
    }

    /**
     * Posting runs BitmapDrawRunnable on the view's UI thread.
     */
    public void onBitmapLoaded(Bitmap bitmap, int width, int height) {
        this.post(new BitmapDrawRunnable(this, bitmap));
    }

    public void setCurrentPenColor(int color) {
        this.penColor = color;
    }

    public void setCurrentPenStrokeWidth(float width) {
        this.strokeWidth = width;
    }

    /**
     * Width comes from the outer scale times a ratio: scale 2 and ratio 0.5 give 6. No floor of 2
     * is applied here.
     */
    public void setCurrentPenStrokeWidthScale(float ratio) {
        this.strokeWidth = 6.0F * this.scale * ratio;
    }

    /**
     * Stores a copy, so later edits to the caller's rect do not move the content; it repaints only
     * when the rect changed.
     */
    @Override
    public void setCurrentPaintRect(RectF rect) {
        if(!this.paintRect.equals(rect)) {
            this.paintRect = new RectF(rect);
            this.finishStroke();
        }

    }

    @Override
    public void setRemotePaintRect(RectF rect) {
        this.remotePaintRect = new RectF(rect);
    }

    public RectF getRemotePaintRect() {
        return this.paintRect;
    }

    public RectF getPaintRect() {
        return this.paintRect;
    }

    /**
     * Height comes from the viewport's content rect and width from paintRect.
     */
    public RectF getDrawingRect() {
        RectF drawingRect = new RectF(this.transformHelper.getContentRect());
        drawingRect.left = this.paintRect.left;
        drawingRect.right = this.paintRect.right;
        return drawingRect;
    }

    public ShapeType getCurrentToolType() {
        return this.toolType;
    }

    /**
     * A NaN width falls back to the default of 6.
     */
    @Override
    public float getCurrentPenStrokeWidth() {
        if(Float.isNaN(this.strokeWidth)) {
            this.strokeWidth = 6.0F;
        }

        return this.strokeWidth;
    }

    @Override
    public List<Shape> getAllShapes() {
        return this.shapes;
    }

    @Override
    public Rect getWorkingRect() {
        return this.workingRect;
    }

    @Override
    public Canvas getDrawingCanvas() {
        return this.canvas;
    }

    public void setTransferInitRect(RectF rect) {
        this.selectorPanel.setRemoteRect(rect);
    }

    @Override
    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    public abstract PointF mapToLocal(float x, float y);

    public void setBlackScreenLayerVisible(boolean blackScreenLayerVisible) {
        this.blackScreenVisible = blackScreenLayerVisible;
        this.finishStroke();
    }

    /**
     * An open remote stroke is first ended at its last position. The last shape is removed and
     * dirty is set, which lets drawFrame repaint even after the bitmap has rendered. Returns
     * false, with nothing removed, when the list is empty.
     */
    public boolean undo() {
        boolean result = true;
        if(this.touchDown) {
            this.onScale(this.lastX, this.lastY);
        }

        if(this.shapes.size() > 0) {
            synchronized(this.lock) {
                this.dirty = true;
                this.shapes.remove(this.shapes.size() - 1);
                this.invalidateCanvas();
            }

            return result;
        } else {
            result = false;
            return result;
        }
    }

    public void clearAll() {
        this.resetState(true);
    }

    /**
     * Clears ready, so SizeChangeThread next time only sets the content rect. It restores
     * paintRect to the screen size, resets the viewport, and stores the current shapes under the
     * bitmap tag so they come back when that tag is set again.
     */
    public void resetState(boolean rotated) {
        this.ready = false;
        this.resetScale();
        this.paintRect = new RectF(0.0F, 0.0F, (float)DisplayHelper.screenWidth, (float)DisplayHelper.screenHeight);
        this.transformHelper.resetTransform(rotated);
        this.waitingForDown = true;
        if(this.bitmapTag != null) {
            LruListCache.getInstance().put(this.bitmapTag, this.shapes);
        }

    }

    /**
     * Sets dirty so the repaint is not skipped, empties the list, and resets both brush panels
     * under canvasLock.
     */
    public void clearShapes2() {
        this.dirty = true;
        synchronized(this.lock) {
            this.shapes.clear();
        }

        synchronized(this.canvasLock) {
            this.brushPanelBackup.reset();
            this.brushPanel.reset();
        }

        this.refresh();
    }

    public void saveCache() {
        if(this.bitmapTag != null) {
            LruListCache.getInstance().put(this.bitmapTag, this.shapes);
        }

    }

    /**
     * clearAll first saves the current shapes under the old tag. Then the tag is dropped and a
     * fresh list is installed, so the saved list is no longer held by the view. surfaceLost and
     * rendered are set under canvasLock so frames stop drawing the released bitmap; resize clears
     * surfaceLost again.
     */
    public void resetBoard() {
        this.clearAll();
        this.bitmapTag = null;
        synchronized(this.canvasLock) {
            this.shapes = new CopyOnWriteArrayList<>();
            this.medalId = -1;
            this.transformHelper.release();
            this.surfaceLost = true;
            this.rendered = false;
        }
    }

    public void setMedalRemoveable(boolean removeable) {
        this.medalRemoveable = removeable;
    }

    /**
     * Ends any open remote stroke, then, under lock, rotates all shapes and the viewport to the
     * new layer and recomputes the content rect from paintRect.
     */
    public void setLayerIndex(int layerIndex) {
        synchronized(this.lock) {
            if(this.touchDown) {
                this.onScale(this.lastX, this.lastY);
            }

            this.layerIndex = layerIndex;
            this.notifyShapesLayer(this.layerIndex);
            this.transformHelper.setRotation(layerIndex);
            this.transformHelper.setContentRect(this.paintRect);
        }
    }

    private void notifyShapesLayer(int layerIndex) {
        synchronized(this.lock) {
            if(this.shapes != null) {
                for(Shape shape : this.shapes) {
                    shape.setRotation(layerIndex);
                }
            }

        }
    }

    public boolean canUndo() {
        return this.transformHelper.isZoomed();
    }

    public void commitTransform() {
        this.transformHelper.resetLoaded();
    }

    public void setTransformEnabled(boolean enable) {
        this.transformHelper.fitToView(enable);
    }

    public RectF getCurrentRectF() {
        return this.paintRect;
    }

    /**
     * Keeps the paintRect object itself, not a copy. In-place changes such as applyMatrix's
     * mapRect also move the saved rect, while the new rect installed by setCurrentPaintRect leaves
     * it behind.
     */
    public void saveRect() {
        this.savedPaintRect = this.getCurrentRectF();
    }

    public void restoreRect() {
        if(this.savedPaintRect != null) {
            this.setCurrentPaintRect(this.savedPaintRect);
        }

    }

    public void setIsBackground(boolean isBackground) {
        this.background = isBackground;
    }

    /**
     * Starts a remote stroke at the mapped point, clears waitingForDown, and records the raw
     * position so the stroke can be closed later. Ignored while in the background.
     */
    @Override
    public void onResize(int x, int y) {
        if(!this.background) {
            // Close a stroke that never got its end event
            if(this.touchDown) {
                this.onScale(this.lastX, this.lastY);
            }

            this.waitingForDown = false;
            this.touchDown = true;
            PointF p = this.mapToLocal((float)x, (float)y);
            this.brushPanel.startBrush(1, p.x, p.y, 1.0F);
            this.lastX = x;
            this.lastY = y;
        }
    }

    /**
     * A move with no open stroke starts one through onResize; otherwise the stroke continues at
     * the mapped point.
     */
    @Override
    public void onMove(int x, int y) {
        if(this.waitingForDown) {
            this.onResize(x, y);
        } else if(!this.background) {
            PointF p = this.mapToLocal((float)x, (float)y);
            this.brushPanel.continueBrush(1, p.x, p.y, 1.0F);
            this.lastX = x;
            this.lastY = y;
        }

    }

    /**
     * Ends the remote stroke and resets brushPanel under canvasLock. The flags are reset even in
     * the background, so the next event starts a fresh stroke.
     */
    @Override
    public void onScale(int x, int y) {
        this.waitingForDown = true;
        this.touchDown = false;
        if(!this.background) {
            PointF p = this.mapToLocal((float)x, (float)y);
            this.brushPanel.endBrush(1, p.x, p.y, 1.0F);
            synchronized(this.canvasLock) {
                this.brushPanel.reset();
            }
        }

    }

    /**
     * Scales the rect about its centre: a rect 100 wide starting at 0, with scaleX 0.5, gives left
     * 25 and right 75.
     */
    @Override
    public RectF mapViewRect(RectF oldRect, float scaleX, float scaleY) {
        float newLeft = oldRect.left + oldRect.width() * (1.0F - scaleX) / 2.0F;
        float newRight = newLeft + oldRect.width() * scaleX;
        float newTop = oldRect.top + oldRect.height() * (1.0F - scaleY) / 2.0F;
        float newBottom = newTop + oldRect.height() * scaleY;
        return new RectF(newLeft, newTop, newRight, newBottom);
    }

    /**
     * Centres paintRect on the working area along each axis where it is smaller than the view, and
     * leaves larger axes alone. Example: with a view 1000 wide, a paintRect at 100 to 700 (centre
     * 400) shifts by 100 to 200 to 800.
     */
    final void clampPaintRect() {
        float dx;
        if(this.paintRect.width() < (float)this.getWidth()) {
            dx = (float)this.workingRect.centerX() - this.paintRect.centerX();
            this.paintRect.left += dx;
            this.paintRect.right += dx;
        }

        if(this.paintRect.height() < (float)this.getHeight()) {
            dx = (float)this.workingRect.centerY() - this.paintRect.centerY();
            this.paintRect.top += dx;
            this.paintRect.bottom += dx;
        }

    }

    protected Canvas lockCanvasFor(Rect rect) {
        return this.lockCanvas(rect);
    }

    /**
     * IllegalStateException and IllegalArgumentException from posting are printed and swallowed,
     * so the drawing thread keeps running.
     */
    protected void unlockAndPost(Canvas canvas) {
        try {
            this.unlockCanvasAndPost(canvas);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

    }

    /**
     * Single consumer of repaintQueue. It sleeps on the view's monitor while the queue is empty
     * and redraws once per batch of queued rects.
     */
    private class DrawingThread extends Thread {
        private final String threadName;
        private boolean running;
        private Thread thread;

        private DrawingThread() {
            this.threadName = "DrawingThread";
        }

        @Override
        public void run() {
            this.running = true;
            this.thread = Thread.currentThread();

            while(this.running) {
                synchronized(PlainWhiteboardView.this) {
                    // The emptiness check and the wait share the monitor that producers notify
                    // under, so a notify cannot slip between them. An interrupt from stopLoop ends
                    // the wait.
                    if(this.running && PlainWhiteboardView.this.repaintQueue.isEmpty()) {
                        try {
                            PlainWhiteboardView.this.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                if(!this.running) {
                    return;
                }

                List<Rect> dirtyList = new ArrayList<>();

                try {
                    // Drains everything queued so far into one batch; any exception, such as an
                    // interrupt in take, ends the thread.
                    while(!PlainWhiteboardView.this.repaintQueue.isEmpty()) {
                        dirtyList.add(PlainWhiteboardView.this.repaintQueue.take());
                    }
                } catch (Exception e) {
                    return;
                }

                // An empty batch unions to an empty rect, which drawFrame ignores because its size
                // is zero.
                Rect drawAllRect = this.mergeRects(dirtyList);
                if(drawAllRect != null) {
                    PlainWhiteboardView.this.drawFrame(drawAllRect);
                }
            }
        }

        /**
         * Clears running, then interrupts the thread and wakes it, so a blocked wait returns and
         * the loop exits.
         */
        private void stopLoop() {
            this.running = false;
            synchronized(PlainWhiteboardView.this.lock) {
                if(this.thread != null && !this.thread.isInterrupted()) {
                    this.thread.interrupt();
                    synchronized(PlainWhiteboardView.this) {
                        PlainWhiteboardView.this.notifyAll();
                    }
                }

            }
        }

        // Union of all queued rects; a null entry yields null
        private Rect mergeRects(List<Rect> rectList) {
            Rect resultRect = new Rect();

            for(Rect rect : rectList) {
                if(rect == null) {
                    resultRect = null;
                    break;
                }

                // union grows the result to cover each rect: (0,0,100,100) and (50,50,200,150)
                // give (0,0,200,150).
                resultRect.union(rect);
            }

            return resultRect;
        }
    }
}
