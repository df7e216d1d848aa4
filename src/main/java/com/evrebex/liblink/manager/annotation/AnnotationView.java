/*
 * Drawing surface the controllers use to forward touches, clear or query strokes, read sizes and
 * paint rects, switch tool type and page, and queue work.
 */
package com.evrebex.liblink.manager.annotation;

import android.graphics.RectF;
import android.view.MotionEvent;

import com.evrebex.liblink.view.shape.ShapeType;

public interface AnnotationView {

  void dispatchEvent(MotionEvent event);

  void clearView();

  boolean hasAnnotations();

  RectF getPaintRect();

  RectF getRemotePaintRect();

  int getViewWidth();

  int getViewHeight();

  void setToolType(ShapeType type);

  void setCurrentPage(int page);

  void postTask(Runnable runnable);

}
