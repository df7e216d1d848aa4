package com.evrebex.liblink.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap decoding, rotation and fitting helpers.
 */
public class BitmapUtils {

    /** The largest rect of ratio w:h centred in a viewW x viewH area. */
    public static RectF computeRectFromRatio(float w, float h, int viewW, int viewH) {
        float scale = Math.min(viewW / w, viewH / h);
        float fitW = w * scale;
        float fitH = h * scale;
        float left = (viewW - fitW) / 2f;
        float top = (viewH - fitH) / 2f;
        return new RectF(left, top, left + fitW, top + fitH);
    }

    public static RectF computeFitRect(Bitmap bitmap, int viewW, int viewH) {
        return computeRectFromRatio(bitmap.getWidth(), bitmap.getHeight(), viewW, viewH);
    }

    public static Rect fitRect(int w, int h, int viewW, int viewH) {
        Rect rect = new Rect();
        computeRectFromRatio(w, h, viewW, viewH).round(rect);
        return rect;
    }

    /** Extra scale that fits the bitmap again after a quarter turn. */
    public static float computeScale(Bitmap bitmap, int viewW, int viewH) {
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        return Math.min(viewW / h, viewH / w) / Math.min(viewW / w, viewH / h);
    }

    /** Image size from the file header, as a rect at the origin. */
    public static RectF getImageBounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new RectF(0, 0, options.outWidth, options.outHeight);
    }

    public static boolean isLandscape(String path) {
        RectF bounds = getImageBounds(path);
        return bounds.width() > bounds.height();
    }

    /** Decodes with the largest power-of-two subsampling that keeps at least reqW x reqH. */
    public static Bitmap decodeSampledBitmap(String path, int reqW, int reqH) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (reqW > 0 && reqH > 0 && options.outWidth / (sample * 2) >= reqW
                && options.outHeight / (sample * 2) >= reqH) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** A size x size thumbnail, cropped to the centre when crop is set. */
    public static Bitmap decodeThumbnail(String path, int size, boolean crop) {
        Bitmap bitmap = decodeSampledBitmap(path, size, size);
        if (bitmap == null || !crop) {
            return bitmap;
        }
        return ThumbnailUtils.extractThumbnail(bitmap, size, size, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    public static int readExifRotation(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        if (degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Writes the bitmap as a JPEG file. */
    public static void saveBitmap(Bitmap bitmap, String path) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
