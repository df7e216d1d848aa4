/*
 * Target whose origin and size feed the matrix that VideoRenderer computes and applies through
 * setImageMatrix.
 */
package com.evrebex.liblink.render;

import android.graphics.Matrix;

public interface MatrixView {

    float getOriginX();

    float getOriginY();

    int getWidth();

    int getHeight();

    void setImageMatrix(Matrix matrix);
}
