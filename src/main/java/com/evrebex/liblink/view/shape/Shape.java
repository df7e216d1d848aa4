/*
 * Common contract for drawable shapes: placement through bounds and rotation, drawing into a
 * target rect at any scale, matrix transforms and release.
 */
package com.evrebex.liblink.view.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import java.io.Serializable;

public interface Shape extends Serializable {
    void setBounds(RectF bounds);

    void setBaseRotation(int baseRotation);

    void setRotation(int rotation);

    void draw(Canvas canvas, RectF rect);

    void drawScaled(Canvas canvas, RectF rect, float scale);

    void applyTransform(Matrix matrix);

    void release();
}
