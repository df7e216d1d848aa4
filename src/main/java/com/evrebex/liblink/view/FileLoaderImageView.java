package com.evrebex.liblink.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evrebex.liblink.DisplayHelper;
import com.evrebex.liblink.input.LayoutWatcher;
import com.evrebex.liblink.util.BitmapUtils;

/**
 * Image view that decodes a picture file off the UI thread and shows it fitted and turned by its
 * EXIF rotation plus the rotation set by the caller.
 */
public class FileLoaderImageView extends ImageView {
    Bitmap bitmap;
    private String path;
    private int initRotation;
    private int rotation;

    public FileLoaderImageView(Context context) {
        this(context, null);
    }

    public FileLoaderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        // Refits the picture whenever the layout changes.
        new LayoutWatcher(this, new LoadCallbackAdapter(this));
    }

    /** position (the slot index in the grid) does not change how the picture loads. */
    public void loadImage(String path, int position) {
        this.path = path;
        post(new FileImageReloadTask(this));
    }

    void startLoading() {
        if (path != null) {
            new ImageLoadThread(path).start();
        }
    }

    /** Extra rotation in degrees on top of the EXIF rotation. */
    public void setRotation(int rotation) {
        this.rotation = rotation;
        applyBaseMatrix();
        invalidate();
    }

    public void releaseBitmap() {
        setImageBitmap(null);
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    public Bitmap getImageBitmap() {
        return bitmap;
    }

    public int getInitRotation() {
        return initRotation;
    }

    /** Drops the caller's rotation and refits. */
    public void reset() {
        rotation = 0;
        post(new FileImageResetTask(this));
    }

    /** Fits the (turned) picture into the view, centred. */
    void applyBaseMatrix() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        int degrees = ((initRotation + rotation) % 360 + 360) % 360;
        boolean turned = degrees % 180 != 0;
        float bw = turned ? bitmap.getHeight() : bitmap.getWidth();
        float bh = turned ? bitmap.getWidth() : bitmap.getHeight();
        float scale = Math.min(getWidth() / bw, getHeight() / bh);
        Matrix matrix = new Matrix();
        matrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        matrix.postRotate(degrees);
        matrix.postScale(scale, scale);
        matrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
        setImageMatrix(matrix);
    }

    class ImageLoadThread extends Thread {
        final FileLoaderImageView outer = FileLoaderImageView.this;
        private final String file;

        ImageLoadThread(String file) {
            this.file = file;
        }

        @Override
        public void run() {
            int side = Math.max(Math.max(getWidth(), getHeight()), DisplayHelper.screenWidth / 2);
            Bitmap decoded = BitmapUtils.decodeSampledBitmap(file, side, side);
            int exif = BitmapUtils.readExifRotation(file);
            // A newer loadImage call wins.
            if (decoded != null && file.equals(path)) {
                bitmap = decoded;
                initRotation = exif;
                post(new BitmapRestoreTask(this));
            }
        }
    }
}
