/*
 * Pans and zooms the view of a remote screen. RoamTransformer turns gestures into matrices and
 * reports them to the inner TransformObserver. The observer applies each matrix to the host, keeps
 * paintRect (the painted area in view coordinates) in step, and sends zoom and offset through a
 * RemoteInputSender. It sends at most once per animDuration for matrices not flagged as
 * multi-gesture, and again when a gesture ends. scaleX and scaleY are the ratio of remoteRect to
 * the working rect. They size the area that computePaintRect reports.
 */
package com.evrebex.liblink.view.status;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.evrebex.liblink.DisplayHelper;
import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.manager.RemoteInputSender;
import com.evrebex.liblink.view.annotation.PaintHost;
import com.evrebex.liblink.view.annotation.ShapeContainer;
import com.evrebex.liblink.view.shape.Shape;
import com.evrebex.liblink.view.transform.RoamTransformer;
import com.evrebex.liblink.view.transform.TransformListener;

import java.util.ArrayList;
import java.util.List;

public class ImageStatus extends AbstractStatus {
    private RectF remoteRect;
    private RectF paintRect;
    private RectF transformRect;

    private RoamTransformer transformHandler;
    private TransformObserver transformObserver;

    private List<Shape> shapesSnapshot;

    private float scaleX;
    private float scaleY;
    private ZoomListener zoomListener;
    private long animDuration = 200;

    public ImageStatus(PaintHost paintHost, ShapeContainer shapeContainer) {
        super(paintHost, shapeContainer);
        remoteRect = new RectF(0, 0, DisplayHelper.screenWidth, DisplayHelper.screenHeight);

        transformHandler = new RoamTransformer();
        transformHandler.setDisplayHost(paintHost);

        transformObserver = new TransformObserver();
        transformHandler.setListener(transformObserver);

        paintRect = new RectF(0, 0, paintView.getWorkingRect().width(), paintView.getWorkingRect().height());

        // When the application flag is false, zoom updates may be sent every 50 ms instead of
        // every 200 ms.
        if (!RemoteControlBaseApplication.sIsLowServerVersionLowerThan30C) {
            animDuration = 50;
        }
    }

    public void setRemoteRect(RectF remoteRect) {
        this.remoteRect = new RectF(remoteRect);
        transformRect = new RectF(this.remoteRect);

        // Example: a remote rect 1920 wide over a working rect 960 wide gives scaleX 2.
        scaleX = remoteRect.width() / paintView.getWorkingRect().width();
        scaleY = remoteRect.height() / paintView.getWorkingRect().height();

        transformHandler.initRect(remoteRect);
        // paintRect restarts at the working rect's size at the origin, which discards any earlier
        // pan or zoom.
        paintRect = new RectF(0, 0, paintView.getWorkingRect().width(), paintView.getWorkingRect().height());
        paintView.setCurrentPaintRect(paintRect);
    }

    public void setGestureEnabled(boolean multiTouchLocked) {
        transformHandler.setMultiTouchLocked(multiTouchLocked);
    }

    public void setTransformMode(int mode) {
        transformObserver.setMode(mode);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                snapshotShapes(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                break;
        }
        try {
            // Every event reaches the transformer; an IllegalArgumentException from it is printed,
            // and the event still counts as handled.
            transformHandler.onTouchEvent(event);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return true;
    }

    public void zoomAt(float px, float py, float scale) {
        transformHandler.applyZoomAt(px, py, scale);
    }

    private void snapshotShapes(MotionEvent event) {
        shapesSnapshot = new ArrayList<>(shapeStore.getAllShapes());
    }

    @Override
    public void onEnter(Status lastStatus) {
    }

    public void onExit() {
    }

    @Override
    public void reset() {
        paintRect = new RectF(0, 0, paintView.getWorkingRect().width(), paintView.getWorkingRect().height());
        scaleX = remoteRect.width() / paintView.getWorkingRect().width();
        scaleY = remoteRect.height() / paintView.getWorkingRect().height();
        transformRect = new RectF(remoteRect);
        transformHandler.initRect(remoteRect);
    }

    public void applyMatrix(Matrix matrix) {
        // Resetting first makes the matrix absolute: it is applied to a fresh paintRect instead of
        // stacking on the previous one.
        reset();
        matrix.mapRect(paintRect);
        transformHandler.transformMatrix(matrix);
        constrainPaintRect();
    }

    // Centers the paint rect around the transformer's content rect
    private void constrainPaintRect() {
        if (transformHandler != null) {
            RectF contentRect = transformHandler.getContentRect();
            // These are the gaps between the content rect and paintRect on each side; shifting by
            // half their difference makes opposite gaps equal. Example: content from 100 to 900
            // inside paintRect 0..1200 gives gaps of 100 and 300, so a shift of -100 leaves 200 on
            // both sides.
            float left = contentRect.left - paintRect.left;
            float right = paintRect.right - contentRect.right;
            float top = contentRect.top - paintRect.top;
            float bottom = paintRect.bottom - contentRect.bottom;
            Matrix roamMatrix = new Matrix();
            roamMatrix.postTranslate((left - right) / 2F, (top - bottom) / 2F);
            roamMatrix.mapRect(paintRect);
        }
    }

    private class TransformObserver implements TransformListener {
        private long lastTime;
        private RemoteInputSender transformHistory = new RemoteInputSender();

        public TransformObserver() {
        }

        public void setMode(int mode) {
            transformHistory.setDisplayId(mode);
        }

        @Override
        public boolean onMatrixChanged(Matrix matrix, boolean multiGesture) {
            if (multiGesture) {
                shapesSnapshot = new ArrayList<>(shapeStore.getAllShapes());
            }

            boolean portrait = paintView.getWorkingRect().width() < paintView.getWorkingRect().height();
            // If fitRect rejects the matrix, or no snapshot exists yet, the host still applies the
            // matrix but paintRect is left unchanged and false is returned. In portrait fitRect
            // gets remoteRect; otherwise it gets the working width and height.
            if (!(portrait ? RectMatrixHelper.fitRect(paintRect, matrix, remoteRect) :
                    RectMatrixHelper.fitRect(paintRect, matrix, paintView.getWorkingRect().width(), paintView.getWorkingRect().height()))
                    || shapesSnapshot == null) {
                paintView.applyMatrix(matrix);
                return false;
            }

            paintView.applyMatrix(matrix);
            matrix.mapRect(paintRect);

            if (!isIdentity(matrix)) {
                long currentTime = System.currentTimeMillis();
                // Example with animDuration 200: matrices at 0, 150 and 250 ms send updates at 0
                // and 250 only; multi-gesture matrices never send here.
                if (!multiGesture && currentTime - lastTime > animDuration) {
                    updateZoom();
                    lastTime = currentTime;
                }
                paintView.finishStroke();
                paintView.invalidateCanvas();
            }


            return true;
        }

        // A matrix without scale or translation commits the current drawing
        private boolean isIdentity(Matrix matrix) {
            boolean identity = false;
            float[] matrixArray = new float[9];
            matrix.getValues(matrixArray);
            // Only scale X and the two translations are checked, and a match also commits the
            // host's drawing, so near-identity matrices commit but skip the zoom update.
            if (matrixArray[Matrix.MSCALE_X] == 1 && Math.abs(matrixArray[Matrix.MTRANS_X]) < 0.1 && Math.abs(matrixArray[Matrix.MTRANS_Y]) < 0.1) {
                paintView.commitDrawing();
                identity = true;
            }

            return identity;
        }

        @Override
        public void onGestureStateChanged(boolean isActive) {
            if (shapesSnapshot != null) {
                // shapesSnapshot is emptied, not set to null, so this branch runs again on later
                // state changes too.
                shapeStore.clearShapes();
                transformRect = computePaintRect();
                paintView.setCurrentPaintRect(paintView.mapViewRect(paintRect, scaleX, scaleY));
                paintView.setRemotePaintRect(paintRect);
                shapesSnapshot.clear();
            }
            if (!isActive) {
                updateZoom();
            }
        }

        private void updateZoom() {
            transformRect = computePaintRect();
            // zoom is paintRect's width over the working width, and each offset is the working
            // centre minus transformRect's origin, divided by zoom. Example: working 1000x500,
            // paintRect (-250,-125,1750,875) and scales of 1 give zoom 2, offsetX 375 and offsetY
            // 187.5.
            float zoom = (paintRect.right - paintRect.left) / paintView.getWorkingRect().width();
            float offsetX = (paintView.getWorkingRect().width() / 2 - transformRect.left) / zoom;
            float offsetY = (paintView.getWorkingRect().height() / 2 - transformRect.top) / zoom;

            if (zoomListener != null) {
                zoomListener.onZoomChanged(zoom);
            }
            transformHistory.dispatchGesture(zoom, offsetX, offsetY, remoteRect);
        }

        private RectF computePaintRect() {
            // Rescales paintRect about its centre by scaleX and scaleY. Example: paintRect
            // (0,0,1000,500) with scaleX 0.5 gives left 250 and right 750.
            float actualLeft = paintRect.left + (1.0F - scaleX) / 2.0F * paintRect.width();
            float actualRight = actualLeft + paintRect.width() * scaleX;
            float actualTop = paintRect.top + (1.0F - scaleY) / 2.0F * paintRect.height();
            float actualBottom = actualTop + paintRect.height() * scaleY;
            return new RectF(actualLeft, actualTop, actualRight, actualBottom);
        }
    }

    public void setZoomListener(ZoomListener listener) {
        this.zoomListener = listener;
    }

    public interface ZoomListener {
        void onZoomChanged(float newZoom);
    }


}
