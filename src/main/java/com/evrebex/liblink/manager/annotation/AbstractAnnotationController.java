/*
 * Coordinates three presentation tools (brush, laser pen and spotlight) over one AnnotationView,
 * keeping a single currentTool and a matching ToolMode. The activate, deactivate and toggle
 * methods stop the previous tool, start the new one and call its setActive to notify the remote
 * side. onEvent sends each touch straight to the view when no tool is active; otherwise it goes
 * through the current tool's transform, the subclass touch listener and the tool's dispatch.
 * Subclasses supply the touch listener, the paint area and the remote brush-mode message, and fill
 * the mark handler fields that tools switch activeMark to.
 */
package com.evrebex.liblink.manager.annotation;

import android.graphics.RectF;
import android.view.MotionEvent;

import com.evrebex.liblink.DisplayHelper;
import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.event.GestureEvent;
import com.evrebex.liblink.manager.AnnotationManager;
import com.evrebex.liblink.manager.CaptureManager;
import com.evrebex.liblink.manager.RemoteInputSender;
import com.evrebex.liblink.mark.BaseMarkHandler;
import com.evrebex.liblink.transfer.DocViewerCommandSender;
import com.evrebex.liblink.transfer.ViewerCommands;
import com.evrebex.liblink.transfer.ViewerCommandSender;
import com.evrebex.liblink.util.EventTracker;
import com.evrebex.liblink.view.shape.ShapeType;

import de.greenrobot.event.EventBus;

public abstract class AbstractAnnotationController {

  /**
   * Contract for one tool: start and stop set mode, the view tool type and activeMark; setActive
   * informs the remote side; getArea bounds transformEvent, and getMarkArea is what the touch
   * listener receives.
   */
  private interface AnnotationTool {
    void start();
    void stop();
    MotionEvent transformEvent(MotionEvent event, RectF area);
    void dispatch(MotionEvent event);
    void setActive(boolean flag);
    RectF getArea();
    RectF getMarkArea();
  }

  protected interface TouchListener {
    void handleTouch(MotionEvent event, RectF area);
  }

  private enum ToolMode {
    NONE,
    ANNOTATION,
    LASER_PEN,
    SPOT_LIGHT
  }

  /**
   * Brush drawing: events are clamped to the paint area and forwarded to the view, and activation
   * goes through applyMode plus AnnotationManager.
   */
  private class BrushTool implements AnnotationTool {

    @Override
    public void start() {
      mode = ToolMode.ANNOTATION;
      annotationView.setToolType(ShapeType.BRUSH);
      activeMark = annotationMark;
    }

    @Override
    public void stop() {
      mode = ToolMode.NONE;
      annotationView.setToolType(ShapeType.SELECTOR);
      // On older servers the drawn strokes are cleared when the brush stops.
      if (RemoteControlBaseApplication.sIsLowServerVersionLowerThan30D) {
        annotationView.clearView();
      }
    }
    @Override
    public RectF getArea() {
      return getPaintArea();
    }

    @Override
    public RectF getMarkArea() {
      return annotationView.getRemotePaintRect();
    }

    @Override
    public MotionEvent transformEvent(MotionEvent event, RectF area) {
      // Works on a copy so the caller's event keeps its coordinates; e.g. with area right 100, an
      // x of 130 becomes 100.
      MotionEvent transformedEvent = MotionEvent.obtain(event);
      transformedEvent.setLocation(clampX(event.getX(), area), clampY(event.getY(), area));
      return transformedEvent;
    }

    @Override
    public void dispatch(MotionEvent event) {
      annotationView.dispatchEvent(event);
    }

    @Override
    public void setActive(boolean flag) {
      // Uses the stored page, which is why setPage updates currentPage before activating the
      // brush.
      applyMode(flag, currentPage);
      if (flag) {
        AnnotationManager.getInstance().enable();
      } else {
        AnnotationManager.getInstance().disable();
      }
    }
  }

  /**
   * Laser pen: events pass through unchanged and never reach the view; activation switches the
   * remote cursor on or resets it.
   */
  private class LaserPenTool implements AnnotationTool {

    private RectF markArea = new RectF(0, 0, 0, 0);

    @Override
    public void start() {
      mode = ToolMode.LASER_PEN;
      annotationView.setToolType(ShapeType.TOUCH_PAD);
      activeMark = laserPenMark;
    }

    @Override
    public void stop() {
      mode = ToolMode.NONE;
      annotationView.setToolType(ShapeType.SELECTOR);
    }

    @Override
    public RectF getArea() {
      // The same RectF is returned from getArea and getMarkArea, with left and top fixed at 0 and
      // right and bottom refreshed to the current screen size on each call.
      markArea.right = DisplayHelper.screenWidth;
      markArea.bottom = DisplayHelper.screenHeight;
      return markArea;
    }

    @Override
    public RectF getMarkArea() {
      markArea.right = DisplayHelper.screenWidth;
      markArea.bottom = DisplayHelper.screenHeight;
      return markArea;
    }

    @Override
    public MotionEvent transformEvent(MotionEvent event, RectF area) {
      return event;
    }

    /**
     * Empty, so laser pen touches reach only the touch listener, not the local view.
     */
    @Override
    public void dispatch(MotionEvent event) {}

    @Override
    public void setActive(boolean flag) {
      if (flag) {
        presenter.sendCursor(4);
      } else {
        presenter.sendReset();
      }
    }
  }

  /**
   * Spotlight: events are bounded by the subclass paint area, yet the reported mark area is the
   * full screen; activation starts or stops the remote spotlight.
   */
  private class SpotLightTool implements AnnotationTool {

    private RectF markArea = new RectF(0, 0, 0, 0);

    @Override
    public void start() {
      mode = ToolMode.SPOT_LIGHT;
      annotationView.setToolType(ShapeType.TOUCH_PAD);
      activeMark = spotLightMark;
    }

    @Override
    public void stop() {
      mode = ToolMode.NONE;
      annotationView.setToolType(ShapeType.SELECTOR);
    }

    @Override
    public RectF getArea() {
      return getPaintArea();
    }

    @Override
    public RectF getMarkArea() {
      markArea.right = DisplayHelper.screenWidth;
      markArea.bottom = DisplayHelper.screenHeight;
      return markArea;
    }

    @Override
    public MotionEvent transformEvent(MotionEvent event, RectF area) {
      return event;
    }

    @Override
    public void dispatch(MotionEvent event) {}

    @Override
    public void setActive(boolean flag) {
      if (flag) {
        presenter.sendStart();
      } else {
        presenter.sendStop();
      }
    }
  }

  protected AnnotationView annotationView;
  private TouchListener touchListener;

  protected BaseMarkHandler annotationMark;
  protected BaseMarkHandler laserPenMark;
  protected BaseMarkHandler spotLightMark;
  protected BaseMarkHandler activeMark;

  private RemoteInputSender presenter = new RemoteInputSender();
  protected ViewerCommands remoteSender;

  private int currentPage = DisplayHelper.annotationColor;
  private ToolMode mode;
  private AnnotationTool brushTool;
  private AnnotationTool laserPenTool;
  private AnnotationTool spotLightTool;
  /**
   * Null when no tool is active; onEvent relies on it being set whenever mode is not NONE.
   */
  private AnnotationTool currentTool;

  public AbstractAnnotationController(AnnotationView annotationView) {
    this.annotationView = annotationView;
    mode = ToolMode.NONE;
    // Runs the subclass override before the subclass constructor body, so it must not depend on
    // state set there.
    touchListener = createTouchHandler();
    // Older servers get the document viewer sender; otherwise the viewer command sender is used.
    if (RemoteControlBaseApplication.sIsLowServerVersion) {
      remoteSender = new DocViewerCommandSender(RemoteControlBaseApplication.getApplicationContext());
    } else {
      remoteSender = new ViewerCommandSender(RemoteControlBaseApplication.getApplicationContext());
    }
    brushTool = new BrushTool();
    laserPenTool = new LaserPenTool();
    spotLightTool = new SpotLightTool();
  }

  public void setView(AnnotationView view) {
    this.annotationView = view;
  }

  /**
   * Creates the listener that receives the transformed touch events; called from the constructor.
   * @return the touch listener
   */
  protected abstract TouchListener createTouchHandler();

  protected abstract RectF getPaintArea();

  /**
   * Announces brush mode on or off for the given page to the remote side; called from
   * BrushTool.setActive.
   */
  protected abstract void applyMode(boolean flag, int page);

  /**
   * A second call turns it off: stop resets mode, the tool is cleared and the remote cursor reset;
   * otherwise any other tool is stopped first and the cursor is shown.
   */
  public void toggleLaserPen() {
    if (mode == ToolMode.LASER_PEN) {
      deactivateLaserPen();
      mode = ToolMode.NONE;
      laserPenTool.setActive(false);
    } else {
      activateLaserPen();
      laserPenTool.setActive(true);
    }
  }

  /**
   * Same toggle pattern as the laser pen, starting or stopping the remote spotlight.
   */
  public void toggleSpotLight() {
    if (mode == ToolMode.SPOT_LIGHT) {
      deactivateSpotLight();
      mode = ToolMode.NONE;
      spotLightTool.setActive(false);
    } else {
      activateSpotLight();
      spotLightTool.setActive(true);
    }
  }

  /**
   * Stops and deactivates whatever tool is current, notifying the remote side; with no tool active
   * it only resets mode and, on older servers, clears the view.
   */
  public void resetTool() {
    if (RemoteControlBaseApplication.sIsLowServerVersionLowerThan30D) {
      annotationView.clearView();
    }
    if (currentTool != null) {
      currentTool.stop();
      currentTool.setActive(false);
    }
    currentTool = null;
    mode = ToolMode.NONE;
  }

  /**
   * Enable annotation mode
   * @param isRemote remote or not
   */
  public void activateBrush(boolean isRemote) {
    // Switching from another tool stops it and sends its deactivation; re-activating the brush
    // skips this step.
    if (currentTool != null && currentTool != brushTool) {
      currentTool.stop();
      currentTool.setActive(false);
    }
    // Local activation notifies the remote side through applyMode; a remote request skips
    // applyMode and only enables AnnotationManager.
    if (!isRemote) {
      brushTool.setActive(true);
    } else {
      AnnotationManager.getInstance().enable();
    }
    brushTool.start();
    currentTool = brushTool;

    EventTracker.onEvent(RemoteControlBaseApplication.getApplicationContext(), "ImageViewerBaseActivity", "批注笔");
  }

  /**
   * Select paint page.
   * @param page page to select
   */
  public void selectPage(int page) {
    setPage(page, false);
  }

  /**
   * Picking the page the brush already draws on toggles the brush off locally; e.g. brush on page
   * 2: setPage(2, false) stops it, setPage(3, false) keeps it and passes 3 to
   * CaptureManager.setRotation, and with no brush active it starts on the new page.
   */
  public void setPage(int page, boolean isRemote) {
    if (currentTool == brushTool && currentPage == page && !isRemote) {
      deactivateBrush(false);
      if (RemoteControlBaseApplication.sIsLowServerVersionLowerThan30D) {
        annotationView.clearView();
      }
    } else {
      // Activate the brush when it is not the current tool.
      if (currentTool != brushTool) {
        // Set before activation so applyMode sends the new page rather than the old one.
        currentPage = page;
        activateBrush(false);
      } else {
        // Remote page changes leave CaptureManager alone.
        if (!isRemote) {
          CaptureManager.getInstance().setRotation(page);
        }
      }
    }
    // Recorded in every branch, including when the brush was just turned off.
    currentPage = page;
    annotationView.setCurrentPage(page);
  }

  public void updatePage(int page) {
    currentPage = page;
    annotationView.setCurrentPage(page);
  }

  public void deactivateBrush(boolean isRemote) {
    brushTool.stop();
    currentTool = null;
    if (!isRemote) {
      brushTool.setActive(false);
    }
  }

  public void activateLaserPen() {
    if (currentTool != null && currentTool != laserPenTool) {
      currentTool.stop();
      currentTool.setActive(false);
    }
    laserPenTool.start();
    currentTool = laserPenTool;
    EventTracker.onEvent(RemoteControlBaseApplication.getApplicationContext(), "ImageViewerBaseActivity", "激光笔");
  }

  public void deactivateLaserPen() {
    laserPenTool.stop();
    currentTool = null;
  }

  public void activateSpotLight() {
    if (currentTool != null && currentTool != spotLightTool) {
      currentTool.stop();
      currentTool.setActive(false);
    }
    spotLightTool.start();
    currentTool = spotLightTool;
    EventTracker.onEvent(RemoteControlBaseApplication.getApplicationContext(), "ImageViewerBaseActivity", "聚光灯");
  }

  public void deactivateSpotLight() {
    spotLightTool.stop();
    currentTool = null;
  }

  /**
   * Only pauses the camera when the view reports annotations; nothing is removed here.
   */
  public void undo() {
    if (annotationView.hasAnnotations()) {
      CaptureManager.getInstance().pauseCamera();
    }
  }

  /**
   * Clears drawn content and resumes the camera, the counterpart of the pause in undo.
   */
  public void clearAnnotations() {
    annotationView.clearView();
    CaptureManager.getInstance().resumeCamera();
  }

  /**
   * Entry point for each touch. Gesture events go to the EventBus first, then the event is routed;
   * only exact ACTION_DOWN and ACTION_UP values post anything.
   */
  public void onEvent(MotionEvent event) {
    if (mode == ToolMode.NONE) {
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN: {
          EventBus.getDefault().post(GestureEvent.DISABLE_SMALL_TOOLS);
          break;
        }
        case MotionEvent.ACTION_UP: {
          EventBus.getDefault().post(GestureEvent.ENABLE_SMALL_TOOLS);
          break;
        }
        default: {
          break;
        }
      }
    } else {
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN: {
          EventBus.getDefault().post(GestureEvent.TOUCH_DOWN);
          break;
        }
        case MotionEvent.ACTION_UP: {
          EventBus.getDefault().post(GestureEvent.TOUCH_UP);
          break;
        }
        default: {
          break;
        }
      }
    }
    // The area from getArea bounds the event, the listener gets the transformed event with the
    // mark area, then the tool dispatches it: the brush to the view, the other tools nowhere.
    if (mode != ToolMode.NONE) {
      RectF area = currentTool.getArea();
      MotionEvent transformedEvent = currentTool.transformEvent(event, area);
      touchListener.handleTouch(transformedEvent, currentTool.getMarkArea());
      currentTool.dispatch(transformedEvent);
    } else {
      annotationView.dispatchEvent(event);
    }
  }

  /**
   * Pins x into [left, right]; e.g. left 10, right 200: 5 gives 10, 250 gives 200, 50 stays.
   * clampY does the same with top and bottom.
   */
  private float clampX(float x, RectF area) {
    if (x < area.left) {
      x = area.left;
    } else if (x > area.right) {
      x = area.right;
    }
    return x;
  }

  private float clampY(float y, RectF area) {
    if (y < area.top) {
      y = area.top;
    } else if (y > area.bottom) {
      y = area.bottom;
    }
    return y;
  }
}
