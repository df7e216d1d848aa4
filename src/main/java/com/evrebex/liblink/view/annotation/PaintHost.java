/*
 * Contract for a drawing surface: callers push matrices and paint rects into it and read the pen
 * settings, canvas and working rect when drawing. It also accepts shapes with their status and
 * finishes the current stroke.
 */
package com.evrebex.liblink.view.annotation;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.evrebex.liblink.view.shape.Shape;
import com.evrebex.liblink.view.status.Status;

public interface PaintHost {
    void applyMatrix(Matrix matrix);
    void setCurrentPaintRect(RectF r);
    void setRemotePaintRect(RectF r);

    void invalidateCanvas();
    void commitDrawing();

    void setTransferRect(Rect r);

    RectF mapViewRect(RectF rect, float paintScale, float remoteScale);


   int getCurrentPenColor();
   float getCurrentPenStrokeWidth();
   Canvas getDrawingCanvas();
   Rect getWorkingRect();

   void addShape(Shape shape, Status status);

    void finishStroke();
}
