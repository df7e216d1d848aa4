/*
 * Whiteboard view that loads local image files through Universal Image Loader and maps 0..65535
 * remote coordinates to view pixels. When sIsLowServerVersion is set, the coordinates span the
 * whole screen; otherwise they span the current paint rect. ImageLoadListener uses loadingUri so
 * that only the latest request reaches the caller.
 */
package com.evrebex.liblink.view.annotation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.evrebex.liblink.DisplayHelper;
import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.mark.view.DisplayMode;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageAnnotationView extends PlainWhiteboardView {
    public interface LoadListener {
        public void onBitmapLoaded(Bitmap bitmap);

        public void onLoadFailed(String uri);
    }

    private final String tag = "MultiImageAnnotationView";
    private final int maxCoord = 65535;

    public void loadImage2(String path, final LoadListener listener) {
        ImageLoader.getInstance().loadImage("file://" + path, new ImageLoadListener(this, listener));
    }

    public void setMode(DisplayMode mode) {
    }

    public ImageAnnotationView(Context context) {
        super(context);
        // The scale is applied only when both values are nonzero, which avoids dividing by zero.
        if (DisplayHelper.layoutMode != 0 && DisplayHelper.screenWidth != 0) {
            setScale((float) DisplayHelper.screenWidth / (float) DisplayHelper.layoutMode);
        }
    }

    /**
     * Returns null unless the bitmap's width equals the screen width. Otherwise it copies a
     * screen-sized region scaled by 1/density; for example, 1080x1920 at density 2 gives 540x960.
     * Bitmap.createBitmap throws if the bitmap is shorter than screenHeight.
     */
    public Bitmap getModifiedBitmap() {
        Bitmap scaledBitmap = null;
        if (this.bitmap != null && this.bitmap.getWidth() == DisplayHelper.screenWidth) {
            Matrix matr = new Matrix();
            matr.postScale((float) 1 / DisplayHelper.density, (float) 1 / DisplayHelper.density);
            scaledBitmap = Bitmap.createBitmap(this.bitmap, 0, 0, DisplayHelper.screenWidth, DisplayHelper.screenHeight, matr, true);
        }
        return scaledBitmap;
    }

    /**
     * Set by ImageLoadListener when a load starts and cleared when that same URI completes.
     */
    String loadingUri;

    @Override
    public PointF mapToLocal(float x, float y) {
        // For example, with a screen width of 1080, x 65535 maps to 1080 and x 32768 maps to about
        // 540.
        if (RemoteControlBaseApplication.sIsLowServerVersion) {
            float pointX = DisplayHelper.screenWidth * x / maxCoord;
            float pointY = DisplayHelper.screenHeight * y / maxCoord;
            PointF point = new PointF(pointX, pointY);
            return point;
        } else {
            RectF r = getPaintRect();
            float pointX = r.width() * x / maxCoord + r.left;
            float pointY = r.height() * y / maxCoord + r.top;
            PointF point = new PointF(pointX, pointY);
            return point;
        }
    }
}
