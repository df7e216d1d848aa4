/*
 * Fits a bitmap to a PlainWhiteboardView and tracks the matrices that place it. baseMatrix is the
 * centred fit from computeFitMatrix. displayMatrix is that fit plus rotation and any concatenated
 * gestures, while drawMatrix holds only the concatenated transforms since its last reset. Setting
 * a bitmap or calling reinitialize recomputes the fit and pushes a fitted paint rect into the
 * view; rotations that are not a multiple of 180 swap the bitmap's width and height for that rect.
 * Loading goes through an ImageLoadPresenter submitted to TaskManager, whose results come back
 * through LoadCallbackRelay.
 */
package com.evrebex.liblink.view.annotation;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.evrebex.liblink.input.ImageLoadPresenter;
import com.evrebex.liblink.slide.TaskManager;
import com.evrebex.liblink.util.BitmapUtils;

public class BitmapViewport {
    PlainWhiteboardView view;
    private Bitmap bitmap;
    private int rotation;
    private boolean loaded;
    private ImageLoadPresenter loader;

    private Matrix displayMatrix;
    private Matrix baseMatrix;
    private float currentScale;
    private float baseScale;

    private Matrix drawMatrix;

    private float contentWidth;
    private float contentHeight;
    private RectF contentRect;
    private Matrix lastMatrix;

    public BitmapViewport(PlainWhiteboardView ref){
        view = ref;

        drawMatrix = new Matrix();
    }

    /**
     * Passing the bitmap already held does nothing, so repeated calls keep the current zoom.
     * fitToView only pushes a fit rect while loaded is false, so a second bitmap keeps the earlier
     * view rect until resetLoaded or reinitialize runs.
     */
    public synchronized void setBitmap(Bitmap bitmap) {
        if (bitmap != this.bitmap) {
            drawMatrix.reset();
            this.bitmap = bitmap;
            updateBaseMatrix();
            fitToView(false);
            applyRotation(rotation);
        }
    }

    /**
     * The rect is copied, so later changes to the caller's RectF do not reach contentRect.
     * contentWidth and contentHeight stay zero until the first call.
     */
    public void setContentRect(RectF rect) {
        contentWidth = rect.width();
        contentHeight = rect.height();
        contentRect = new RectF(rect);
        clampContentRect();
    }

    /**
     * Returns a matrix that takes the fitted paint rect to r1, relative to the last content rect.
     * For example, with contentRect (0,0,100,100), r1 (10,10,210,210) and a paint rect
     * (0,0,100,100): scale is 2 and offsetAscale is 10/200 = 0.05. The paint rect scales to
     * (0,0,200,200), so the x translation is 200*0.05 + 0 - 0 = 10. If no content rect has been
     * set, the live drawMatrix is returned instead, not a copy.
     */
    public Matrix computeMatrixForRect (RectF r1) {
        Matrix out;
        RectF r2 = new RectF(r1);
        // Copied before reinitialize replaces displayMatrix.
        lastMatrix = new Matrix(displayMatrix);

        // Runs first so the views' rects are refitted (through setViewSize when a bitmap is
        // present) before the paint rect is read below.
        reinitialize();
        if (contentWidth != 0 && contentHeight != 0) {
            RectF curRect = new RectF(view.getPaintRect());
            float scale = r2.width() / contentRect.width();
            float offsetAscale = (r2.left - contentRect.left) / r2.width();
            float offsetBscale = (r2.top - contentRect.top) / r2.height();

            RectF o1 = new RectF(); // current paint rect after scaling
            out = new Matrix();
            out.postScale(scale, scale);
            out.mapRect(o1, curRect);
            out.postTranslate(o1.width() * offsetAscale + curRect.left - o1.left, o1.height() * offsetBscale + curRect.top - o1.top);
            drawMatrix.reset();
            setContentRect(curRect);
        } else {
            out = drawMatrix;
        }
        return out;
    }

    public RectF getContentRect() {
        return contentRect;
    }

    /**
     * Snaps only sub-pixel negatives to zero. For example, a left of -0.4 becomes 0, while -1.5 is
     * kept.
     */
    private void clampContentRect() {
        if (contentRect.left < 0 && contentRect.left > -1) contentRect.left = 0;
        if (contentRect.top < 0 && contentRect.top > -1) contentRect.top = 0;
    }

    public synchronized Bitmap getBitmap() {
        return bitmap;
    }

    public void resetLoaded() {
        loaded = false;
    }

    public void setRotation(int degrees){
        applyRotation(degrees);
        updateViewSize(degrees);
    }

    public void refreshView(){
        resetTransform(true);
    }

    /**
     * The view's finishStroke runs only when after is true and a bitmap is present.
     */
    public void resetTransform(boolean after) { // reinitialize matrices
        reinitialize();

        if (bitmap != null && after) {
            view.finishStroke();
        }
    }

    /**
     * rotation is set to 0 before setRotation(oldRotation) so that applyRotation sees a change and
     * rebuilds displayMatrix from the new base. A stored rotation of 0 leaves the plain fit.
     * computeFitMatrix sets baseScale again only when a bitmap exists.
     */
    private synchronized void reinitialize() {
        baseScale = 0f;
        int oldRotation = rotation;
        rotation = 0;       // cancel rotation
        resetLoaded();
        updateBaseMatrix();
        if (bitmap != null) {
            setViewSize(bitmap.getWidth(), bitmap.getHeight());
        }
        setRotation(oldRotation);   // reapply rotation
    }

    /**
     * Does nothing until updateBaseMatrix has created displayMatrix. Both matrices receive the
     * same post-concatenation, so drawMatrix records only these gesture steps.
     */
    public void concatMatrix(Matrix other) {
        if (displayMatrix != null) {
            displayMatrix.postConcat(other);
            drawMatrix.postConcat(other);
        }
    }

    /**
     * The new value is stored even without a bitmap, so a later fit or reinitialize can use it.
     * displayMatrix is rebuilt only when the angle changes and a bitmap exists.
     */
    private void applyRotation(int degrees) {
        int oldRotation = rotation;
        rotation = degrees;
        if (oldRotation != degrees && bitmap != null) {
            reapplyRotation();
        }
    }

    public Matrix getDisplayMatrix() {
        return displayMatrix;

    }

    /**
     * loader is assigned only in startLoad, so this needs startLoad to have run first.
     */
    public void setLoaderRotation(int deg) { loader.setIndex(deg); }

    public void startLoad(ImageLoadPresenter.ImageCallback relay) {

        loader = new ImageLoadPresenter(new LoadCallbackRelay(this, relay));
        TaskManager.getInstance().submit(loader);
    }

    /**
     * baseMatrix is a separate copy, so rotating or concatenating displayMatrix leaves the
     * untouched fit available to rotateMatrix.
     */
    private void updateBaseMatrix() {
        displayMatrix = computeFitMatrix(bitmap);
        baseMatrix = new Matrix(displayMatrix);
    }

    private void reapplyRotation() {
        rotateMatrix(rotation);
    }

    /**
     * Always starts again from baseMatrix, so earlier rotations and gestures are discarded. The
     * pivots use integer division of the view size. For angles that are not multiples of 180,
     * currentScale is multiplied rather than set, so callers first restore it (fitToView sets
     * baseScale, and reinitialize refits).
     */
    private void rotateMatrix(int degrees) {
        displayMatrix = new Matrix(baseMatrix);
        displayMatrix.postRotate(degrees, view.getWidth() / 2, view.getHeight() / 2);
        if (bitmap != null) {
            float scale = BitmapUtils.computeScale(bitmap, view.getWidth(), view.getHeight());
            if (degrees % 180 != 0) {   //landscape
                currentScale *= scale;
                displayMatrix.postScale(scale, scale, view.getWidth() / 2, view.getHeight() / 2);
            } else {
                currentScale = baseScale;
            }
        }
    }

    private void updateViewSize(int degrees) {
        if (bitmap != null && view != null) {
            if (degrees % 180 == 0) { // portrait
                setViewSize(bitmap.getWidth(), bitmap.getHeight());
            } else {
                setViewSize(bitmap.getHeight(), bitmap.getWidth());
            }
        }
    }


    /**
     * The rect from BitmapUtils.computeRectFromRatio becomes the view's transfer rect and current
     * paint rect, and is then saved.
     */
    public void setViewSize(float w, float h) {
        // compute rect fitting the given size to view
        RectF fitRect = BitmapUtils.computeRectFromRatio(w, h, view.getWidth(), view.getHeight());
        view.setTransferInitRect(fitRect);
        view.setCurrentPaintRect(fitRect);
        view.saveRect();
    }

    /**
     * Runs at most once per resetLoaded, guarded by loaded. With a stored rotation, currentScale
     * is reset before reapplyRotation, then the view rect is resized to the rotated proportions.
     */
    public void fitToView(boolean firstLoad) {
        if (bitmap != null) {
            if (!loaded) {
                loaded = true;

                // compute rect fitting bitmap to view
                RectF fitRect = BitmapUtils.computeFitRect(bitmap, view.getWidth(), view.getHeight());
                view.setTransferInitRect(fitRect);
                view.setCurrentPaintRect(fitRect);
                view.saveRect();
                if (rotation != 0) {    // reapply rotation to match view size
                    currentScale = baseScale;
                    reapplyRotation();
                    updateViewSize(rotation);
                }
            }
        }
    }

    /**
     * Uses the smaller of the two axis scales and centres the result. For example, a 1000x500 view
     * with a 500x500 bitmap gives scaleX 2 and scaleY 1, so scale is 1 and the translation is
     * (250, 0). notifyAll wakes any threads waiting on this viewport's monitor. A null bitmap
     * yields identity and leaves the scales unchanged.
     */
    private Matrix computeFitMatrix(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        if (bitmap != null) {
            float viewWidth = view.getWidth();
            float viewHeight = view.getHeight();

            float scaleX = viewWidth / bitmap.getWidth();
            float scaleY = viewHeight / bitmap.getHeight();

            float scale = scaleX < scaleY ? scaleX : scaleY;
            matrix.postScale(scale, scale);
            matrix.postTranslate((viewWidth - bitmap.getWidth() * scale) / 2, (viewHeight - bitmap.getHeight() * scale) / 2);
            synchronized (this) {
                this.notifyAll();
            }
            currentScale = scale;
            baseScale = scale;
        }
        return matrix;
    }

    /**
     * Compares the matrix's x scale, or its x skew (which carries the scale after a 90-degree
     * rotation), with currentScale, allowing 2% tolerance. For example, currentScale 0.5 and
     * MSCALE_X 0.6 give 1.2, which counts as zoomed.
     */
    public boolean isZoomed() {
        if (displayMatrix != null) {
            float[] vals = new float[9];
            displayMatrix.getValues(vals);
            if (Math.abs(vals[Matrix.MSCALE_X] / currentScale) > 1.02 || Math.abs(vals[Matrix.MSKEW_X] / currentScale) > 1.02) {
                return true;
            }
        }
        return false;
    }

    public void release() {
        rotation = 0;
        bitmap = null;
        TaskManager.getInstance().cancel(loader);
        if (loader != null) loader.reset();
    }
}
