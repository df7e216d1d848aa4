/*
 * Posted by ImageAnnotation to build the three mark handlers, each sized from the view's width and
 * height when it runs. The annotation layer comes from the owner's createMarkLayer, so subclass
 * overrides apply.
 */
package com.evrebex.liblink.manager.annotation;

import com.evrebex.liblink.mark.LaserPenMarkHandler;
import com.evrebex.liblink.mark.SpotlightMarkHandler;
import com.evrebex.liblink.mark.view.DisplayMode;

class MarkInitializer implements Runnable {

  final ImageAnnotation owner;

  MarkInitializer(ImageAnnotation owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    owner.annotationMark = owner.createMarkLayer();
    owner.laserPenMark = new LaserPenMarkHandler(
        owner.annotationView.getViewWidth(),
        owner.annotationView.getViewHeight(),
      DisplayMode.SINGLE_IMAGE);
    owner.spotLightMark = new SpotlightMarkHandler(
        owner.annotationView.getViewWidth(),
        owner.annotationView.getViewHeight(),
        DisplayMode.NORMAL);
  }
}
