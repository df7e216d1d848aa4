/*
 * A ViewPager whose pages are PlainWhiteboardView annotation surfaces; subclasses decide how pages
 * are created, bound, removed and locked. MediaPagerAdapter gives each page the id of its 0-based
 * position, while currentIndex holds a 1-based page number, so lookups use
 * findViewById(currentIndex - 1). At most one page is active: activateView moves the
 * AnnotationManager listener and the TouchDispatcher onto it and re-applies the pen color, zoom
 * mode and other settings kept in this pager's fields, so each setter stores its value first and
 * then forwards it. Page jumps are posted to the UI queue. Tool-type changes run on a
 * ToolTypeUpdater thread, which waits on this pager's monitor until a pending jump has run.
 */
package com.evrebex.liblink.view.pager;

import android.content.Context;
import android.graphics.RectF;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.evrebex.liblink.DisplayHelper;
import com.evrebex.liblink.callback.TouchHandler;
import com.evrebex.liblink.input.LayoutWatcher;
import com.evrebex.liblink.manager.AnnotationManager;
import com.evrebex.liblink.manager.annotation.AnnotationView;
import com.evrebex.liblink.mark.view.DisplayMode;
import com.evrebex.liblink.util.BackgroundExecutor;
import com.evrebex.liblink.view.annotation.ImageAnnotationView;
import com.evrebex.liblink.view.annotation.PlainWhiteboardView;
import com.evrebex.liblink.view.shape.ShapeType;
import com.evrebex.liblink.view.image.ImageViewerMedalView;
import com.evrebex.liblink.view.touch.TouchDispatcher;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.EventBusException;

import java.lang.reflect.Field;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class BaseEditPager extends ViewPager
    implements AnnotationView, ImageViewerMedalView.DragListener {

  /**
   * 1-based number of the shown page: onPageSelected stores position + 1 and setCurrentPage stores
   * the caller's page, so position 0 is page 1.
   */
  protected int currentIndex;
  protected boolean touchBlocked;
  protected int pendingIndex;
  /**
   * Last state reported to onPageScrollStateChanged; ResizeCallbackAdapter checks it for 2, the
   * settling state, to stop an animation that a resize interrupts.
   */
  int scrollState;
  /**
   * Set by ResizeCallbackAdapter when a resize stopped a settling scroll; PageChangeListener
   * clears it on the next idle state and posts a scroll back to the current item.
   */
  boolean wasDragging;
  LayoutWatcher resizeHelper;
  LayoutWatcher.SizeCallback resizeCallback;
  /**
   * Stays null until setPageCount installs it through replaceScroller.
   */
  DurationScroller scroller = null;
  protected Context context;
  protected PlainWhiteboardView activeView;
  ShapeType toolType;
  /**
   * Pool of page views that instantiateItem takes from before it creates a new one.
   */
  protected LinkedBlockingQueue<PlainWhiteboardView> viewQueue;
  /**
   * True from setCurrentPage until SetCurrentItemRunnable has run; it is cleared under this
   * pager's monitor, where ToolTypeUpdater waits on it.
   */
  boolean scrollPending;
  private int zoomMode;
  boolean toolTypeUpdating;
  protected boolean blackScreenLayerVisible;
  TouchDispatcher gestureHandler;
  protected boolean smallToolEnabled = true;
  private boolean medalRemoveable;
  private int penColor;
  private boolean dimmed;
  private boolean background;

  public BaseEditPager(Context context) {
    this(context, null);
  }

  public BaseEditPager(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  /**
   * Runs from both constructors; the default annotation color becomes the first pen color, and
   * setWillNotDraw(false) lets this ViewGroup's onDraw run.
   */
  private void init(Context context) {
    this.viewQueue = new LinkedBlockingQueue<>();
    this.context = context;
    this.gestureHandler = new TouchDispatcher(this);
    this.initPageListener();
    this.initResizeHelper();
    this.setWillNotDraw(false);
    this.penColor = DisplayHelper.annotationColor;
  }

  private void initResizeHelper() {
    this.resizeHelper = new LayoutWatcher(this, new ResizeCallbackAdapter(this));
  }

  public void setMedalRemoveable(boolean removeable) {
    this.medalRemoveable = removeable;
  }

  /**
   * Installs a fresh adapter for count pages. replaceScroller has to run before the factor is set,
   * because it creates the scroller that stores the factor; 2.0 doubles every page-scroll
   * duration.
   */
  public void setPageCount(int count) {
    this.setAdapter(new MediaPagerAdapter(count));
    this.replaceScroller();
    this.setScrollDurationFactor(2.0);
  }

  protected abstract PlainWhiteboardView createPageView();

  protected abstract boolean isPageLocked();

  protected abstract void attachPage(ViewGroup container, PlainWhiteboardView view);

  protected abstract void bindPage(PlainWhiteboardView view, int position);

  protected abstract void onPageChanged(int position);

  /**
   * page is 1-based, so page 3 shows position 2. The jump is posted, so it runs on the UI thread
   * after work already queued, and scrollPending holds back any ToolTypeUpdater until it has run.
   */
  public void setCurrentPage(int page, boolean smooth) {
    this.scrollPending = true;
    this.pendingIndex = this.currentIndex = page;
    this.post(new SetCurrentItemRunnable(this, page, smooth));
  }

  public void setControlableOnTouchListener(TouchHandler listener) {
    this.gestureHandler.setTouchListener(listener);
  }

  /**
   * Any id other than -1 sends touches to this pager, stops the dispatcher capturing and blocks
   * forwarding to the page; -1 only lifts the block. The id also becomes the active page's hint
   * text.
   */
  public void selectTool(int toolId) {
    if (toolId != -1) {
      this.gestureHandler.setTouchTarget(this);
      this.gestureHandler.setCapturing(false);
      this.touchBlocked = true;
    } else {
      this.touchBlocked = false;
    }
    if (this.activeView != null) {
      this.activeView.setHintText(toolId);
    }
  }

  private void initPageListener() {
    this.setOnPageChangeListener(new PageChangeListener(this));
  }

  final void notifyScrollState(int state) {
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Action 0 is ACTION_DOWN: at the start of each gesture, the page at position currentIndex - 1
    // becomes active if it is not already, without the binding reset.
    if (event.getAction() == 0) {
      View v = this.findViewById(this.currentIndex - 1);
      if (v != null && this.activeView != v) {
        this.activateView(v, false);
      }
    }
    // Pages get the gesture through the dispatcher only while the small tool is on and no tool has
    // blocked touches.
    if (this.smallToolEnabled && !this.touchBlocked) {
      this.gestureHandler.handleRelease(event);
    }
    // An IllegalArgumentException from the pager's own drag handling is printed and dropped. The
    // event is still reported as consumed, so later events of the same gesture keep arriving.
    try {
      super.onTouchEvent(event);
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    }
    return true;
  }

  @Override
  protected void onAttachedToWindow() {
    // The dispatcher is an EventBus subscriber only while this view is attached;
    // onDetachedFromWindow undoes the registration.
    EventBus.getDefault().register(this.gestureHandler);
    super.onAttachedToWindow();
  }

  @Override
  protected void onDetachedFromWindow() {
    EventBus.getDefault().unregister(this.gestureHandler);
    super.onDetachedFromWindow();
  }

  /**
   * Synchronized on this pager, the monitor that SetCurrentItemRunnable and ToolTypeUpdater also
   * use. A null view or the already active view returns at once; any other view must be a
   * PlainWhiteboardView for the cast below.
   */
  protected synchronized void activateView(View view, boolean isBinding) {
    if (view == null) {
      return;
    }

    if (this.activeView == view) {
      return;
    }

    // The outgoing page stops receiving AnnotationManager events and goes inactive; when binding,
    // it is also cleared and loses its touch listener.
    if (this.activeView != null) {
      AnnotationManager.getInstance().removeListener(this.activeView);
      this.activeView.setActive(false);
      if (isBinding) {
        this.activeView.clearAll();
        this.activeView.setOnTouchListener(null);
      }

      this.activeView.setBlackScreenLayerVisible(this.blackScreenLayerVisible);
    }

    this.activeView = (PlainWhiteboardView) view;
    // Settings stored by the setters are re-applied here, so values set while another page was
    // active carry over.
    this.activeView.setMedalRemoveable(this.medalRemoveable);
    this.activeView.setZoomMode(this.zoomMode);
    this.activeView.setActive(true);
    this.activeView.setCurrentPenColor(this.penColor);
    this.gestureHandler.setTouchView(this.activeView);
    this.gestureHandler.setCapturing(this.smallToolEnabled);
    AnnotationManager.getInstance().addListener(this.activeView);
    // A page reached by swiping or touch keeps its content, commits its transform and allows
    // transforms according to isPageLocked; a page bound from setCurrentPage is cleared instead.
    if (!isBinding) {
      this.activeView.commitTransform();
      this.activeView.setTransformEnabled(this.isPageLocked());
    } else {
      this.activeView.clearAll();
      this.activeView.setBlackScreenLayerVisible(this.blackScreenLayerVisible);
    }

    this.activeView.requestLayout();
    this.activeView.refresh();
  }

  protected void onBlockChanged(boolean blocked) {
  }

  protected void onSmallToolChanged(boolean enabled) {
  }

  private void setScrollDurationFactor(double scrollFactor) {
    this.scroller.setDurationFactor(scrollFactor);
  }

  /**
   * Uses reflection to swap ViewPager's private mScroller for a DurationScroller built on
   * ViewPager's own interpolator. Any failure is ignored, which leaves the stock scroller in place
   * and scroller null.
   */
  private void replaceScroller() {
    try {
      Field mScroller = ViewPager.class.getDeclaredField("mScroller");
      mScroller.setAccessible(true);
      Field sInterpolator = ViewPager.class.getDeclaredField("sInterpolator");
      sInterpolator.setAccessible(true);
      this.scroller = new DurationScroller(this.getContext(),
          (Interpolator) sInterpolator.get(null));
      mScroller.set(this, this.scroller);
    } catch (Exception e) {
    }
  }

  public void setZoomMode(int mode) {
    if (!this.background) {
      this.zoomMode = mode;
      if (this.activeView != null) {
        this.activeView.setZoomMode(mode);
      }
    }
  }

  /**
   * Enabled clears the dispatcher's touch target and turns capturing on; disabled targets this
   * pager and stops capturing. Both hooks receive the inverse of enabled.
   */
  public void setSmallToolEnabled(boolean enabled) {
    if (enabled) {
      this.gestureHandler.setTouchTarget(null);
    } else {
      this.gestureHandler.setTouchTarget(this);
    }
    this.smallToolEnabled = enabled;
    this.gestureHandler.setCapturing(enabled);
    this.onBlockChanged(!enabled);
    this.onSmallToolChanged(!enabled);
  }

  /**
   * Existing children are updated here, each cast to PlainWhiteboardView; pages created later get
   * the stored value in instantiateItem.
   */
  public void setBlackScreenLayerVisible(boolean visible) {
    this.blackScreenLayerVisible = visible;
    int count = this.getChildCount();
    for (int i = 0; i < count; ++i) {
      PlainWhiteboardView v = (PlainWhiteboardView) this.getChildAt(i);
      v.setBlackScreenLayerVisible(this.blackScreenLayerVisible);
    }
  }

  @Override
  public void setToolType(ShapeType tool) {
    // While an updater thread is running, only the field is set; that thread reads toolType after
    // its wait, so the newest value is the one applied.
    this.toolType = tool;
    if (!this.toolTypeUpdating) {
      (new ToolTypeUpdater(this)).start();
    }
  }

  /**
   * Only a true argument with the small tool on clears the touch target; any other call changes
   * nothing.
   */
  void resetGesture(boolean isSelection) {
    if (this.gestureHandler != null) {
      if (isSelection && this.smallToolEnabled) {
        this.gestureHandler.setTouchTarget(null);
      }
    }
  }

  /**
   * While background is true, setZoomMode, setMode, applyZoom and clearView do nothing; the flag
   * is also pushed to every existing page.
   */
  public void setIsBackground(boolean isBackground) {
    this.background = isBackground;
    int childNum = this.getChildCount();
    for (int i = 0; i < childNum; i++) {
      PlainWhiteboardView view = (PlainWhiteboardView) this.getChildAt(i);
      if (view == null) {
        continue;
      }
      view.setIsBackground(isBackground);
    }
  }

  @Override
  public RectF getPaintRect() {
    // With no active page, an empty rect at the origin is returned.
    return this.activeView != null ? this.activeView.getDrawingRect() : new RectF(0.0F, 0.0F, 0.0F,
        0.0F);
  }

  @Override
  public RectF getRemotePaintRect() {
    return this.activeView != null ? this.activeView.getPaintRect() : new RectF(0.0F, 0.0F, 0.0F,
        0.0F);
  }

  public void setCurrentPaintRect(RectF rect) {
    if (this.activeView != null) {
      this.activeView.setCurrentPaintRect(rect);
    }
  }

  public float getRemoteStokeScale() {
    // 1.0 leaves strokes unscaled when no page is active.
    return this.activeView == null ? 1.0F : this.activeView.getRemoteStokeScale();
  }

  public int getCurrentRotation() {
    return 0;
  }

  @Override
  public void dispatchEvent(MotionEvent event) {
    // Needs an active page; forwarding follows the same small-tool and block rules as
    // onTouchEvent.
    if (this.smallToolEnabled && !this.touchBlocked) {
      this.activeView.dispatchTouch(event);
    }
  }

  public void onScrollProgress(int from, int to, float progress) {
  }

  public void setResizeCallback(LayoutWatcher.SizeCallback callback) {
    this.resizeCallback = callback;
  }

  public void setMode(DisplayMode model) {
    // The cast requires the active page to be an ImageAnnotationView.
    if (!this.background && this.activeView != null) {
      ((ImageAnnotationView) this.activeView).setMode(model);
    }
  }

  public void applyZoom(float ratio, float centerX, float centerY) {
    if (!this.background && this.activeView != null) {
      this.activeView.zoomAt(ratio, centerX, centerY);
    }
  }

  /**
   * page is compared with the 1-based currentIndex. Only the shown page is reset and given the
   * layer, and true reports that this happened.
   */
  public boolean refreshPage(int layerIndex, int page) {
    boolean refresh = false;
    if (this.currentIndex == page) {
      this.activeView.resetState(false);
      this.activeView.setLayerIndex(layerIndex);
      refresh = true;
    }

    return refresh;
  }

  @Override
  public void setVisibility(int visibility) {
    super.setVisibility(visibility);
    // 0 is View.VISIBLE: each time the pager is made visible, every page's drawing is cleared.
    if (visibility == 0) {
      int count = this.getChildCount();

      for (int i = 0; i < count; ++i) {
        PlainWhiteboardView v = (PlainWhiteboardView) this.getChildAt(i);
        if (v != null) {
          v.clearAll();
        }
      }
    }
  }

  @Override
  public void clearView() {
    if (!this.background && this.activeView != null) {
      this.activeView.clearShapes2();
    }
  }

  public void hideTool() {
    if (this.activeView != null) {
      this.activeView.saveRect();
    }
  }

  public void showTool() {
    if (this.activeView != null) {
      this.activeView.restoreRect();
    }
  }

  public void refreshTool() {
    if (this.activeView != null) {
      this.activeView.refresh();
    }
  }

  /**
   * Re-registers the dispatcher after unregisterBus. An EventBusException, such as the one raised
   * for a subscriber that is already registered, is printed and ignored. Both methods act only
   * when a page is active.
   */
  public void registerBus() {
    if (this.activeView != null) {
      try {
        EventBus.getDefault().register(this.gestureHandler);
      } catch (EventBusException e) {
        e.printStackTrace();
      }

      this.activeView.refresh();
    }
  }

  public void unregisterBus() {
    if (this.activeView != null) {
      try {
        EventBus.getDefault().unregister(this.gestureHandler);
      } catch (EventBusException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Each child's saveCache runs in a task handed to BackgroundExecutor rather than inline.
   */
  public void refreshChildren() {
    BackgroundExecutor.execute(new ChildRefreshRunnable(this));
  }

  public void finishTool() {
    if (this.activeView != null) {
      this.activeView.clearAll();
    }
  }

  /**
   * Hands ReleaseChildrenRunnable to BackgroundExecutor, which resets every page and detaches the
   * resize watcher and dispatcher.
   */
  public void releaseChildren(boolean statck) {
    BackgroundExecutor.execute(new ReleaseChildrenRunnable(this));
  }

  @Override
  public void onDragMove(float x, float y) {
    if (this.activeView != null) {
      this.activeView.setMedalVisible(true);
    }
  }

  @Override
  public void onDragStart(float x, float y) {
    if (this.activeView != null) {
      this.activeView.handleMedalTap(x, y);
    }
  }

  /**
   * Stored so that instantiateItem can mask pages created later; existing children get it now.
   */
  public void setDimmed(boolean dimmed) {
    this.dimmed = dimmed;
    int count = this.getChildCount();
    for (int i = 0; i < count; ++i) {
      PlainWhiteboardView v = (PlainWhiteboardView) this.getChildAt(i);
      v.setShowMask(dimmed);
    }
  }

  @Override
  public void onDrop(float x, float y, int resId) {
    if (this.activeView != null) {
      this.handlePageTouch(resId);
    }
  }

  /**
   * Needs a non-null activeView, which onDrop checks first. Hides the medal, then returns whether
   * the page claimed the resource.
   */
  protected boolean handlePageTouch(int resource) {
    this.activeView.setMedalVisible(false);
    return this.activeView.claimMedal(resource);
  }

  @Override
  public void setCurrentPage(int penColor) {
    this.penColor = penColor;
    if (this.activeView != null) {
      this.activeView.setCurrentPenColor(penColor);
    }
  }

  @Override
  public boolean hasAnnotations() {
    return this.activeView != null && this.activeView.undo();
  }

  @Override
  public void onDragOutside() {
    if (this.activeView != null) {
      this.activeView.setMedalVisible(false);
    }
  }

  @Override
  public void postTask(Runnable r) {
    this.post(r);
  }

  @Override
  public int getViewWidth() {
    return this.getWidth();
  }

  @Override
  public int getViewHeight() {
    return this.getHeight();
  }

  /**
   * Stretches every five-argument startScroll by durationFactor: with the 2.0 set in setPageCount,
   * a 250 ms scroll requested by the pager runs 500 ms. The product is truncated to int.
   */
  private class DurationScroller extends Scroller {
    private double durationFactor = 1.0;

    public DurationScroller(Context context, Interpolator interpolator) {
      super(context, interpolator);
    }

    public void setDurationFactor(double factor) {
      this.durationFactor = factor;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
      super.startScroll(startX, startY, dx, dy, (int) ((double) duration * this.durationFactor));
    }
  }

  /**
   * Adapter whose items are the page views themselves, so isViewFromObject compares identity.
   */
  private class MediaPagerAdapter extends PagerAdapter {
    private int pageCount;

    public MediaPagerAdapter(int count) {
      this.pageCount = count;
    }

    @Override
    public int getCount() {
      return this.pageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      PlainWhiteboardView v;
      // A queued view is reused before a new one is created; an interrupted take() also falls back
      // to a new view.
      if (!BaseEditPager.this.viewQueue.isEmpty()) {
        try {
          v = BaseEditPager.this.viewQueue.take();
        } catch (InterruptedException e) {
          v = BaseEditPager.this.createPageView();
          e.printStackTrace();
        }
      } else {
        v = BaseEditPager.this.createPageView();
      }
      // The id equals the 0-based position, which the findViewById lookups rely on. The stored
      // black-layer and mask settings are applied before the subclass binds the page.
      v.setId(position);
      v.setBlackScreenLayerVisible(BaseEditPager.this.blackScreenLayerVisible);
      v.setShowMask(BaseEditPager.this.dimmed);
      BaseEditPager.this.bindPage(v, position);
      container.addView(v, 0);
      return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      // Removing the page from the container is left to attachPage.
      BaseEditPager.this.attachPage(container, (PlainWhiteboardView) object);
    }
  }
}
