package com.norreria.app.paperscan.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;

// Stand-in for the native paper detection/enhancement library: detection reports the whole image
// as the paper quad (top-left, top-right, bottom-right, bottom-left); enhancement crops the last
// (or given) JPEG to the quad's bounds and returns a contrast-raised JPEG copy.
public class HexinUtil {

    protected Point[] lastPts;
    private byte[] lastJpeg;

    public HexinUtil(Context context) {
    }

    public Point[] detectPaper(byte[] data, int width, int height) {
        return detectPaper(data, width, height, lastPts, 0);
    }

    public Point[] detectPaper(byte[] data, int width, int height, Point[] last, int flags) {
        if (data == null || width <= 0 || height <= 0) {
            return last;
        }
        return quad(width, height);
    }

    public Point[] detectPaperJpeg(byte[] data) {
        return detectPaperJpeg(data, lastPts, 0);
    }

    public Point[] detectPaperJpeg(byte[] data, Point[] last, int flags) {
        if (data == null) {
            return last;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return last;
        }
        lastJpeg = data;
        return quad(options.outWidth, options.outHeight);
    }

    public byte[] enhancePaper(byte[] data, Point[] pts) {
        // Grey, strong contrast: paper white, ink black.
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0f);
        matrix.postConcat(contrast(1.6f));
        return enhance(data, pts, matrix);
    }

    public byte[] enhancePhoto(byte[] data, Point[] pts) {
        return enhance(data, pts, contrast(1.2f));
    }

    private static Point[] quad(int width, int height) {
        return new Point[] {new Point(0, 0), new Point(width, 0), new Point(width, height), new Point(0, height)};
    }

    private static ColorMatrix contrast(float c) {
        float t = 128f * (1f - c);
        return new ColorMatrix(new float[] {c, 0, 0, 0, t, 0, c, 0, 0, t, 0, 0, c, 0, t, 0, 0, 0, 1, 0});
    }

    private byte[] enhance(byte[] data, Point[] pts, ColorMatrix matrix) {
        byte[] jpeg = data != null ? data : lastJpeg;
        if (jpeg == null) {
            return null;
        }
        Bitmap src = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (src == null) {
            return null;
        }
        Rect bounds = new Rect(0, 0, src.getWidth(), src.getHeight());
        if (pts != null && pts.length > 0) {
            Rect quad = new Rect(pts[0].x, pts[0].y, pts[0].x, pts[0].y);
            for (Point p : pts) {
                quad.union(p.x, p.y);
            }
            if (!quad.isEmpty()) {
                // left as the whole image when the quad lies outside it
                bounds.intersect(quad);
            }
        }
        Bitmap out = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(out).drawBitmap(src, bounds, new Rect(0, 0, bounds.width(), bounds.height()), paint);
        src.recycle();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        out.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        out.recycle();
        return stream.toByteArray();
    }
}
