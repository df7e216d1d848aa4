/*
 * Displays images loaded by Universal Image Loader through a drawable with rounded corners, where
 * each corner can be made square. display wraps the bitmap in RoundedDrawable. onBoundsChange
 * scales the bitmap's shader to the view size, and draw paints a rounded rectangle and then
 * squares the corners chosen by a four-bit mask. The margin argument becomes that mask.
 */
package com.evrebex.liblink.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

public class RoundedBitmapDisplayer implements BitmapDisplayer {
    protected int cornerRadius;
    protected int margin;

    public RoundedBitmapDisplayer(int cornerRadius, int margin) {
        this.cornerRadius = cornerRadius;
        this.margin = margin;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        // Only ImageViewAware is accepted; any other ImageAware throws IllegalArgumentException
        // instead of being displayed.
        if (!(imageAware instanceof ImageViewAware)) {
            throw new IllegalArgumentException("ImageAware should wrap ImageView. ImageViewAware is expected.");
        }

        imageAware.setImageDrawable(new RoundedDrawable(bitmap, cornerRadius, margin));
    }

    public static class RoundedDrawable extends Drawable {
        protected final float radius;
        protected final BitmapShader shader;
        protected final RectF bitmapRect;
        protected final RectF bounds = new RectF();
        protected final Paint paint;
        private int corners;

        public RoundedDrawable(Bitmap bitmap, int cornerRadius, int margin) {
            this.radius = cornerRadius;
            // The margin argument is stored as the corner mask that draw reads, not as a spacing.
            this.corners = margin;

            // CLAMP repeats edge pixels only if the drawn area goes beyond the scaled bitmap.
            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            bitmapRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());

            paint = new Paint();

            paint.setAntiAlias(true);
            paint.setShader(shader);
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            // The drawing rectangle keeps only the new width and height, placed at 0,0.
            this.bounds.set(0, 0, bounds.width(), bounds.height());

            Matrix shaderMatrix = new Matrix();
            // FILL stretches each axis separately, so a 200x100 bitmap in 100x100 bounds is scaled
            // by 0.5 horizontally and 1 vertically.
            shaderMatrix.setRectToRect(bitmapRect, this.bounds, Matrix.ScaleToFit.FILL);
            shader.setLocalMatrix(shaderMatrix);
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawRoundRect(this.bounds, radius, radius, paint);

            // Corners whose flag bit is not set are drawn square
            int corners = this.corners ^ 0xf;
            // Bits map as 0x1 top-left, 0x2 top-right, 0x4 bottom-left and 0x8 bottom-right; a
            // mask of 0x3 flips to 0xc, so the bottom corners are squared and the top ones stay
            // round, and a mask of 0 squares all four.
            if ((corners & 0x1) != 0) {
                canvas.drawRect(0, 0, radius, radius, paint);
            }
            if ((corners & 0x2) != 0) {
                canvas.drawRect(bounds.right - radius, 0, bounds.right, radius, paint);
            }
            if ((corners & 0x4) != 0) {
                canvas.drawRect(0, bounds.bottom - radius, radius, bounds.bottom, paint);
            }
            if ((corners & 0x8) != 0) {
                canvas.drawRect(bounds.right - radius, bounds.bottom - radius, bounds.right, bounds.bottom, paint);
            }
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            paint.setColorFilter(cf);
        }

        @Override
        public int getOpacity() {
            // The rounded corners leave transparent pixels, so the drawable reports itself as
            // translucent.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
