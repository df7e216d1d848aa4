/*
 * Adjusts an image matrix so the mapped source rect covers a viewport horizontally, within limits,
 * and leaves no gap at its edges. Each fitRect maps a copy of src through matrix, scales about the
 * origin so the mapped width is at least the viewport width and at most five times it, maps again,
 * then adds translations that pull the edges flush. Both return false when the matrix or a mapped
 * rect holds NaN or infinity; if only the scaled result fails, the matrix is first restored. The
 * matrix argument is changed in place.
 */
package com.evrebex.liblink.view.status;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.renvivex.commons.utils.Logger;

public class RectMatrixHelper {

  public static boolean fitRect(RectF src, Matrix matrix, int width, int height) {
    if (!isValidMatrix(matrix)) {
      Logger.logDebug("StateHelper", "isValidMatrix");
      return false;
    }
    // src itself is never changed; only a copy is mapped.
    RectF rect = new RectF(src);
    Logger.logError("StateHelper", "lDestRectF before:" + rect);
    matrix.mapRect(rect);
    Logger.logDebug("StateHelper", "lDestRectF:" + rect);
    if (!isValidRect(rect)) {
      Logger.logDebug("StateHelper", "isVaidRect");
      return false;
    }
    float scale;
    float imageWidth = rect.right - rect.left;
    // Example with width 1000: a mapped width of 500 gives scale 2, 8000 gives 5000 / 8000 =
    // 0.625, and 3000 keeps scale 1.
    if (imageWidth > width * 5.0F) {
      scale = (width * 5.0F) / imageWidth;
    } else if (imageWidth < width) {
      scale = width / imageWidth;
    } else {
      scale = 1.F;
    }
    // postScale works about the origin, so the rect's position moves with its size; the rect is
    // mapped again from src to find where it landed. If the scaled rect is invalid, the saved
    // matrix is put back.
    if (scale != 1.0) {
      Matrix saved = new Matrix(matrix);
      matrix.postScale(scale, scale);
      //Get the scaled imageRect
      rect = new RectF(src);
      matrix.mapRect(rect);
      if (!isValidRect(rect)) {
        Logger.logDebug("StateHelper", "isVaidRect");
        matrix.set(saved);
        return false;
      }
    }
    //if the left > 0 move it back to the edge
    if (rect.left > 0) {
      // Each check reads the rect as mapped before any of these shifts. Continuing the example, a
      // 500-wide rect at left 100 becomes 200 to 1200 after scaling and is shifted left by 200 to
      // span 0 to 1000.
      matrix.postTranslate(-rect.left, 0);
    }
    // Height is never scaled; the top and bottom edges are only shifted.
    if (rect.top > 0) {
      matrix.postTranslate(0, -rect.top);
    }
    //if the right < width move it out to the edge
    if (rect.right < width) {
      matrix.postTranslate((width - rect.right), 0);
    }
    if (rect.bottom < height) {
      matrix.postTranslate(0, (height - rect.bottom));
    }
    return true;
  }

  /**
   * Same steps as the width and height form, except that the horizontal span is window.left +
   * window.right and the vertical limits are window.top and window.height(); the left edge is
   * still pulled to 0. For a window of (0, 100, 1000, 700), the span is 1000, the top limit 100
   * and the bottom limit 600.
   */
  public static boolean fitRect(RectF src, Matrix matrix, RectF window) {
    if (!isValidMatrix(matrix)) {
      Logger.logDebug("StateHelper", "isValidMatrix");
      return false;
    }
    RectF rect = new RectF(src);
    Logger.logError("StateHelper", "lDestRectF before:" + rect);
    matrix.mapRect(rect);
    Logger.logDebug("StateHelper", "lDestRectF:" + rect);
    if (!isValidRect(rect)) {
      Logger.logDebug("StateHelper", "isVaidRect");
      return false;
    }
    float scale;
    float imageWidth = rect.right - rect.left;
    if (imageWidth > (window.left + window.right) * 5) {
      scale = (window.left + window.right) * 5 / imageWidth;
    } else if (imageWidth < (window.left + window.right)) {
      scale = (window.left + window.right) / imageWidth;
    } else {
      scale = 1;
    }
    if (scale != 1.0) {
      Matrix saved = new Matrix(matrix);
      matrix.postScale(scale, scale);
      //Get the scaled imageRect
      rect = new RectF(src);
      matrix.mapRect(rect);
      if (!isValidRect(rect)) {
        Logger.logDebug("StateHelper", "isVaidRect");
        matrix.set(saved);
        return false;
      }
    }
    //if the left > 0 move it back to the edge
    if (rect.left > 0) {
      matrix.postTranslate(-rect.left, 0);
    }
    if (rect.top > window.top) {
      matrix.postTranslate(0, window.top - rect.top);
    }
    //if the right < width move it out to the edge
    if (rect.right < window.left + window.right) {
      matrix.postTranslate((window.left + window.right - rect.right), 0);
    }
    if (rect.bottom < window.height()) {
      matrix.postTranslate(0, window.height() - rect.bottom);
    }
    return true;
  }

  /**
   * All nine entries, which getValues fills in row-major order, must be finite.
   */
  private static boolean isValidMatrix(Matrix matrix) {
    float[] values = new float[9];
    matrix.getValues(values);
    for (float value : values) {
      if (Float.isInfinite(value) || Float.isNaN(value)) {
        return false;
      }
    }
    return true;
  }

  /**
   * All four edges must be neither NaN nor infinite.
   */
  private static boolean isValidRect(RectF rect) {
    if (Float.isNaN(rect.left) || Float.isNaN(rect.top) || Float.isNaN(rect.right)
        || Float.isNaN(
        rect.bottom)) {
      return false;
    } else if (Float.isInfinite(rect.bottom) || Float.isInfinite(rect.left) || Float.isInfinite(
        rect.right)
        || Float.isInfinite(rect.top)) {
      return false;
    }
    return true;
  }
}
