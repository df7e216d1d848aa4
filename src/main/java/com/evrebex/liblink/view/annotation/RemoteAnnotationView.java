/*
 * Annotation view laid over a decoded remote screen. On its first resize it reads the quad's
 * vertices from the "remote_screen" H264JNI decoder in normalised device coordinates (-1..1) and
 * turns them into pixel bounds and quad extents. mapToLocal maps 0..65535 remote coordinates into
 * that quad and clamps them. replaceShapes applies a matrix to the shapes and paint rect and keeps
 * its inverse, so shapes added afterwards are mapped back into the untransformed space. Stroke
 * widths are 6 times the matrix's x scale.
 */
package com.evrebex.liblink.view.annotation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.evrebex.liblink.DisplayHelper;
import com.evrebex.liblink.jni.H264JNI;
import com.evrebex.liblink.view.shape.AbstractShape;
import com.evrebex.liblink.view.shape.Shape;
import com.evrebex.liblink.view.status.Status;

import java.util.List;

public class RemoteAnnotationView extends PlainWhiteboardView {
    private float[] remoteCoords;
    private Canvas canvas_m;
    private RectF mask;

    public RemoteAnnotationView(Context context) {
        super(context);
    }

    public void drawMasks(Canvas canvas, RectF rect) {
        canvas_m = canvas;
        mask = rect;
    }

    private void setupTextureListener() {
        H264JNI decoder = H264JNI.getInstance("remote_screen");
        remoteCoords = decoder.getVertices();
        // Converts a normalised coordinate to pixels with (v+1)/2*size. For example, a value of
        // 0.5 on a 1000-pixel screen gives a maxX of 750.
        maxX = (remoteCoords[0] + 1) / 2 * DisplayHelper.screenWidth;
        minX = (remoteCoords[6] + 1) / 2 * DisplayHelper.screenWidth;
        maxY = (remoteCoords[1] + 1) / 2 * DisplayHelper.screenHeight;
        minY = (remoteCoords[4] + 1) / 2 * DisplayHelper.screenHeight;
        // The quad's normalised width times DisplayHelper.scale, and its normalised height.
        // mapToLocal spans these.
        remoteScaleX = (remoteCoords[0] - remoteCoords[6]) * DisplayHelper.scale;
        remoteDy = remoteCoords[1] - remoteCoords[4];
    }

    /**
     * The shapes are transformed in place and adopted as the view's own list. The inverse is
     * stored for addShape, and the canvas is redrawn.
     */
    public void replaceShapes(List<Shape> shapes, Matrix m) {
        float values[] = new float[9];
        m.getValues(values);
        matrixScale = values[Matrix.MSCALE_X];
        for (Shape s : shapes) {
            s.applyTransform(m);
            ((AbstractShape) s).setStrokeWidth(matrixScale * 6.0F);
        }
        m.mapRect(mappedPaintRect, this.getPaintRect());
        m.mapRect(paintRect);
        this.shapes.clear();
        this.shapes.addAll(shapes);
        m.invert(inverseMatrix);
        invalidateCanvas();
    }

    /**
     * Resets every stroke width to 6 under the lock and returns the view's own list, not a copy.
     */
    public List<Shape> getShapes() {
        synchronized (lock) {
            for (Shape s : shapes) {
                ((AbstractShape) s).setStrokeWidth(6.0F);
            }
        }
        return shapes;
    }

    private Matrix inverseMatrix = new Matrix();
    private RectF mappedPaintRect = new RectF();
    private float remoteScaleX;
    private float remoteDy;

    @Override
    public void addShape(Shape shape, Status status) {
        if (shape != null) {
            // inverseMatrix starts as identity, so shapes added before any replaceShapes call are
            // not moved.
            shape.applyTransform(inverseMatrix);
            ((AbstractShape) shape).setStrokeWidth(matrixScale * 6.0F);
        }
        super.addShape(shape, status);
    }

    private float minX, maxX;
    private float minY, maxY;
    private float matrixScale;

    /**
     * Each axis is clamped on its own. For example, with minX 100 and maxX 900, an x of 950
     * becomes 900 and y is left alone.
     */
    public PointF clampPoint(float x, float y) {
        PointF point = new PointF(x, y);
        if (x < minX) point.x = minX;
        if (x > maxX) point.x = maxX;
        if (y < minY) point.y = minY;
        if (y > maxY) point.y = maxY;
        return point;
    }


    @Override
    public PointF mapToLocal(float x, float y) {
        float remoteX = x / maxCoord * remoteScaleX + remoteCoords[6];
        float remoteY = (1 - y / maxCoord) * remoteDy + remoteCoords[4];
        return clampPoint((remoteX + 1) * getWidth() / 2, (1 - remoteY) * getHeight() / 2);
    }

    final private int maxCoord = 65535;
    private boolean initialized = false;

    /**
     * The vertices are read on the first resize, and again whenever remoteCoords is still null.
     */
    @Override
    public void onResize(int w, int h) {
        if (!initialized || remoteCoords == null) {
            initialized = true;
            setupTextureListener();
        }
        super.onResize(w, h);
    }
}
