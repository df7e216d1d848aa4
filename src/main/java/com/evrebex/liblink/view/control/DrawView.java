/*
 * An ImageView that keeps an off-screen ARGB bitmap of shapes and paints it over the image, using
 * a matrix copied in through setImageMatrix. Shapes live in a local list until a
 * RemoteAnnotationView is attached. While one is attached, undo and clear are passed to it, and
 * commitShapes copies its shapes back, repaints the cache and detaches it. initCache must run
 * before any path that reaches redraw (undo or clear with no manager, or commitShapes), because
 * redraw writes to cacheCanvas.
 */
package com.evrebex.liblink.view.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.widget.ImageView;

import com.evrebex.liblink.render.MatrixView;
import com.evrebex.liblink.view.annotation.RemoteAnnotationView;
import com.evrebex.liblink.view.shape.Shape;

import java.util.ArrayList;
import java.util.List;

public class DrawView extends ImageView implements MatrixView {
    private Matrix matrix;
    private List<Shape> shapes;

    private RectF bounds;
    private Canvas cacheCanvas;
    private Bitmap cacheBitmap;
    private RemoteAnnotationView shapeManager;

    /**
     * A value of -1 means the origin is not set yet. setOrigin keeps only the first frame while
     * originX is negative; for example, a first frame at left 10, top 20 fixes the origin, and
     * later frames are ignored.
     */
    private float originX = -1.0f;
    private float originY = -1.0f;
    private Bitmap bitmap;

    public DrawView(Context context) {
        super(context);

        setScaleType(ScaleType.MATRIX);

        this.matrix = new Matrix();
        this.shapes = new ArrayList<>();
    }

    /**
     * Each call allocates a new cache bitmap and copies the bounds. If a manager is already
     * attached, it draws its masks onto the new canvas right away.
     */
    public void initCache(int width, int height, RectF bounds) {
        this.cacheBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        this.cacheCanvas = new Canvas(this.cacheBitmap);
        this.bounds = new RectF(bounds);

        if (this.shapeManager != null) {
            this.shapeManager.drawMasks(this.cacheCanvas, this.bounds);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Until initCache has run there is no overlay, so only the base image is drawn.
        if (this.cacheBitmap != null) {
            canvas.drawBitmap(this.cacheBitmap, this.matrix, null);
        }
    }

    // Override the parent method
    @Override
    public void setImageMatrix(Matrix matrix) {
        // The values are copied into this view's own matrix. super is not called, so only the
        // cached overlay follows the new matrix, not the ImageView's own image matrix.
        this.matrix.set(matrix);
        postInvalidate();
    }

    /**
     * With a manager attached, the call goes to clearShapes2. Otherwise the most recent shape is
     * dropped (nothing happens on an empty list) and the cache is rebuilt and repainted.
     */
    public void undo() {
        if (this.shapeManager != null) {
            this.shapeManager.clearShapes2();
        } else {
            if (this.shapes.size() > 0) {
                this.shapes.remove(this.shapes.size() - 1);
            }

            redraw();
            postInvalidate();
        }
    }

    public void clear() {
        if (this.shapeManager != null) {
            this.shapeManager.clearShapes2();
        } else {
            this.shapes.clear();
            redraw();
            postInvalidate();
        }
    }

    public void setOrigin(RectF frame) {
        if (this.originX < 0) {
            this.originX = frame.left;
            this.originY = frame.top;
        }
    }

    @Override
    public float getOriginX() {
        return this.originX;
    }

    @Override
    public float getOriginY() {
        return this.originY;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        this.bitmap = bm;
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    /**
     * If the cache already exists, the manager draws its masks on it first. The manager then
     * receives the local shape list and the current matrix.
     */
    public void attachShapeManager(RemoteAnnotationView manager) {
        if (this.bounds != null) {
            manager.drawMasks(this.cacheCanvas, this.bounds);
        }

        this.shapeManager = manager;
        this.shapeManager.replaceShapes(this.shapes, this.matrix);
    }

    /**
     * The local list is replaced by the manager's shapes, the cache is rebuilt and the manager is
     * detached. No invalidate is posted here, so the new cache appears on the next draw pass.
     */
    public void commitShapes() {
        if (this.shapeManager != null) {
            this.shapes.clear();
            this.shapes.addAll(this.shapeManager.getShapes());

            redraw();

            this.shapeManager = null;
        }
    }

    /**
     * The cache is cleared to fully transparent with CLEAR mode, then each shape is drawn in list
     * order against the stored bounds.
     */
    private void redraw() {
        this.cacheCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        for (Shape shape : this.shapes) {
            shape.draw(this.cacheCanvas, this.bounds);
        }
    }
}
