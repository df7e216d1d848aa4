/*
 * Fullscreen variant of the image controller: its annotation layer uses the fullscreen display
 * mode, and brush toggles send drawing mode 2 instead of 1.
 */
package com.evrebex.liblink.manager.annotation;

import com.evrebex.liblink.mark.BaseMarkHandler;
import com.evrebex.liblink.mark.ImageMarkHandler;
import com.evrebex.liblink.mark.view.DisplayMode;

public class FullscreenAnnotation extends ImageAnnotation {

  public FullscreenAnnotation(AnnotationView annotationView) {
    super(annotationView);
  }

  @Override
  protected BaseMarkHandler createMarkLayer() {
    return new ImageMarkHandler(annotationView.getViewWidth(), annotationView.getViewHeight(),
        DisplayMode.FULLSCREEN_IMAGE);
  }

  @Override
  protected void applyMode(boolean flag, int page) {
    remoteSender.sendEnableDrawing(flag, 2, page);
  }
}
