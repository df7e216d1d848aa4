/*
 * Image-mode controller: it forwards tool touches to the active mark handler and bounds drawing by
 * the view's paint rect. Mark handlers are built later by a MarkInitializer posted to the view;
 * until that task runs they are null and the touch handler drops events.
 */
package com.evrebex.liblink.manager.annotation;

import android.graphics.RectF;
import android.view.MotionEvent;

import com.evrebex.liblink.mark.BaseMarkHandler;
import com.evrebex.liblink.mark.ImageMarkHandler;
import com.evrebex.liblink.mark.view.DisplayMode;

public class ImageAnnotation extends AbstractAnnotationController {

  private class ImageTouchHandler implements TouchListener {

    @Override
    public void handleTouch(MotionEvent event, RectF area) {
      if (activeMark != null) {
        activeMark.handleEvent(event, area);
      }
    }
  }

  public ImageAnnotation(AnnotationView annotationView) {
    super(annotationView);
    annotationView.postTask(new MarkInitializer(this));
  }

  /**
   * Overridable so subclasses choose the annotation layer; invoked from MarkInitializer.
   */
  protected BaseMarkHandler createMarkLayer() {
    return new ImageMarkHandler(
        annotationView.getViewWidth(), annotationView.getViewHeight(), DisplayMode.SINGLE_IMAGE);
  }

  @Override
  protected TouchListener createTouchHandler() {
    return new ImageTouchHandler();
  }

  @Override
  protected RectF getPaintArea() {
    return annotationView.getPaintRect();
  }

  @Override
  protected void applyMode(boolean flag, int page) {
    remoteSender.sendEnableDrawing(flag, 1, page);
  }
}
