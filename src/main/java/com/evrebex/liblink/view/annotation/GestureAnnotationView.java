/*
 * Whiteboard view that maps incoming coordinates in the 0..65535 range into its current paint rect
 * and forwards touches to an optional GestureHandler. It passes image loading and loader rotation
 * to transformHelper, and a StrokeWidthBinder keeps remoteScale in step with the selector panel's
 * zoom.
 */
package com.evrebex.liblink.view.annotation;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.evrebex.liblink.input.GestureHandler;
import com.evrebex.liblink.input.ImageLoadPresenter;

public class GestureAnnotationView extends PlainWhiteboardView {
    private float scale2 = 1;
    private int targetX;
    private int targetY;

    final private int maxCoord = 65535;

    private GestureHandler gestureHandler;

    private void resizeViewport(int w, int h) {
    }

    public GestureAnnotationView(Context context) {
        super(context);
    }

    @Override
    public PointF mapToLocal(float x, float y) {
        RectF r = this.getPaintRect();
        float pointX = r.width() * x / maxCoord + r.left;
        float pointY = r.top + r.height() * y / maxCoord;
        PointF point = new PointF(pointX, pointY);
        return point;
    }
    /**
     * Stores the target size, applies the scale, and installs a fresh StrokeWidthBinder so that
     * later zoom changes update remoteScale.
     */
    public void setViewport(int w, int h, float scale) {
        targetX = w;
        targetY = h;
        scale2 = scale;
        resizeViewport(targetX, targetY);
        setScale(scale2);
        selectorPanel.setZoomListener(new StrokeWidthBinder(this));
    }

    public void notifyShapesLayer(int degrees) {
        transformHelper.setLoaderRotation(degrees);
    }

    public void setLoaderListener(ImageLoadPresenter.ImageCallback listener) {
        transformHelper.startLoad(listener);
    }
    public void setupTextureListener() {
        setVisibility(View.VISIBLE);
        resizeViewport(targetX, targetY);
    }

    @Override
    public RectF getRemotePaintRect() {
        return paintRect;
    }

    public void setGestureHandler(GestureHandler handler){
        this.gestureHandler=handler;
    }

    /**
     * Touches are ignored until setGestureHandler supplies a handler.
     */
    @Override
    protected void onTouchHook(MotionEvent e){
        if(gestureHandler!=null){
            gestureHandler.handleTouch(e);
        }
    }

    /**
     * Ignores all three arguments and always returns the current paint rect.
     */
    @Override
    public RectF mapViewRect(RectF rectF, float paintScale, float remoteScale) {
        return getPaintRect();
    }

}
