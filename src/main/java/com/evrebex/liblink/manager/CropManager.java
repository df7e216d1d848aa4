/*
 * Singleton editing state for one captured image shown in a CropImageView. loadImage starts a
 * background thread that fills the original, enhanced and base bitmaps and the base matrix, then
 * posts them to the view. Cropping, enhancing and restoring then replace displayBitmap, and
 * imageMatrix is rebuilt as a centered screen fit at the current angle. rotation is the on-screen
 * angle, targetRotation is the angle chosen through onSelected or setBaseRotation, and
 * rotationDelta holds the pending quarter turns that applyCrop, enhance and saving bake into
 * pixels. The bitmap fields are shared with the helper threads and runnables and are mostly
 * swapped under this object's lock.
 */
package com.evrebex.liblink.manager;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;

import com.evrebex.liblink.DisplayHelper;
import com.evrebex.liblink.callback.SelectionListener;
import com.evrebex.liblink.util.BitmapCache;
import com.evrebex.liblink.util.BitmapUtils;
import com.evrebex.liblink.view.camera.CropImageView;

/**
 * 拍摄相机的图片裁剪/编辑状态管理。
 * <p>
 * 负责加载原图、维护当前显示的Bitmap与变换Matrix、切换增强/普通预览、应用裁剪、保存结果以及旋转。
 * </p>
 */
public class CropManager implements SelectionListener {
    private static CropManager instance;
    /**
     * Reference edge in pixels for the rescale that follows a crop.
     */
    private final int THUMBNAIL_SIZE = 100;
    CropImageView cropView;
    /**
     * Bitmap cached under the image path; toggleEnhance shows it while the editor is visible.
     */
    Bitmap originalBitmap;
    /**
     * Bitmap cached under the enhance key; toggleEnhance shows it while the editor is hidden.
     */
    Bitmap enhancedBitmap;
    Matrix baseMatrix;
    /**
     * Original or enhanced bitmap chosen at load time; restoreBitmap returns to it.
     */
    Bitmap baseBitmap;
    /**
     * Current view transform; computeMatrix replaces it and returns the step from the previous
     * one.
     */
    Matrix imageMatrix;
    /**
     * The bitmap that is shown, and the one that cropping, scaling and saving work on.
     */
    Bitmap displayBitmap;
    String imagePath;
    private int rotation;
    /**
     * Pending counter-clockwise turns; rotateBy90 keeps the value among 0, -90, -180 and -270.
     */
    int rotationDelta;
    /**
     * Subtracted from every angle handed to the view's crop rectangle.
     */
    private int rotationOffset;
    int initialRotation;
    int targetRotation;
    /**
     * Set once the image is cropped or enhanced, so saving writes a new file even when no rotation
     * is pending.
     */
    boolean edited;
    /**
     * Gates onSelected. Rotation changes reach the view only after loadImage and before release or
     * saveRotatedImage.
     */
    private boolean loaded;

    private CropManager() {
    }

    /**
     * 获取单例实例。
     */
    public static CropManager getInstance() {
        if (instance == null) {
            synchronized (CropManager.class) {
                if (instance == null) {
                    instance = new CropManager();
                }
            }
        }
        return instance;
    }

    /**
     * 设置裁剪视图。
     *
     * @param view 裁剪视图
     */
    public void setCropView(CropImageView view) {
        synchronized (this) {
            cropView = view;
        }
    }

    /**
     * 设置初始旋转角度，固定为-90度。
     *
     * @param rotation 未使用
     */
    public void setInitialRotation(int rotation) {
        initialRotation = -90;
        targetRotation = initialRotation;
    }

    /**
     * 异步加载原图。
     *
     * @param path 原图路径
     */
    public void loadImage(String path) {
        this.imagePath = path;
        this.baseMatrix = new Matrix();
        // A quarter-turned image lies along the screen's height, so it is loaded to screen height;
        // with the fixed -90 start, that is the branch taken.
        if (initialRotation % 180 == 0) {
            loadBitmapAsync(path, DisplayHelper.screenWidth);
        } else {
            loadBitmapAsync(path, DisplayHelper.screenHeight);
        }
        loaded = true;
    }

    /**
     * 设置基础旋转角度。
     *
     * @param baseRotation 基础旋转
     */
    public void setBaseRotation(int baseRotation) {
        rotationOffset = baseRotation;
        targetRotation = baseRotation;
    }

    /**
     * 重置旋转增量。
     */
    public void resetRotationDelta() {
        rotationDelta = 0;
    }

    /**
     * 逆时针旋转90度。
     */
    public void rotateBy90() {
        // Example: the delta goes 0, -90, -180, -270 and back to 0 on the fourth turn, while the
        // view turns to rotation - 90, which applyRotation wraps once it reaches -360.
        rotationDelta -= 90;
        if (rotationDelta == -360) {
            rotationDelta = 0;
        }
        applyRotation(rotation - 90);
    }

    /**
     * 切换编辑/增强预览。
     *
     * @param showEditor 是否显示编辑框（显示原图），否则显示增强图
     */
    public void toggleEnhance(boolean showEditor) {
        // cropView must already be set; this line dereferences it before any check.
        cropView.setEditorVisible(showEditor);

        // In rectangular mode, showing the editor only refreshes the crop rectangle and leaves the
        // bitmap as it is.
        if (isViewReady()) {
            if (showEditor) {
                updateCropRect(rotation);
            }
        } else {
            // Otherwise it swaps in the original or the enhanced bitmap and refits it at target
            // plus pending rotation, passing the step matrix so the crop overlay follows.
            if (showEditor) {
                displayBitmap = originalBitmap;
            } else {
                displayBitmap = enhancedBitmap;
                cropView.onCropChanged();
            }
            Matrix matrix = computeMatrix(targetRotation + rotationDelta);
            updateCropMatrix(matrix, rotation);
            cropView.setImageBitmap(displayBitmap);
            cropView.setImageMatrix(imageMatrix);
        }
    }

    /**
     * 应用裁剪区域并生成新的显示位图。
     */
    public void applyCrop() {
        Rect currentRect = cropView.getCurrentRect();
        Rect displayRect = cropView.getDisplayRect();

        // Does nothing when the selection still covers the whole displayed image.
        if (!currentRect.equals(displayRect)) {
            edited = true;
            int left;
            int top;
            int width;
            int height;
            float scaleX;
            float scaleY;
            Matrix matrix = new Matrix();
            // Bakes the pending quarter turns into the cropped pixels, which is why rotationDelta
            // is cleared afterwards.
            matrix.setRotate(rotationDelta);
            // Maps the on-screen selection back into bitmap pixels for each on-screen angle; any
            // other angle crops nothing, but the rescale and reset below still run.
            switch (rotation) {
                // Example: a bitmap 2000 pixels wide shown 1000 wide gives scaleX 0.5, so a
                // selection starting 100 pixels right of the image's left edge begins at bitmap x
                // 200.
                case 0:
                    scaleX = (float) displayRect.width() / displayBitmap.getWidth();
                    scaleY = (float) displayRect.height() / displayBitmap.getHeight();

                    left = (int) ((currentRect.left - displayRect.left) / scaleX);
                    top = (int) ((currentRect.top - displayRect.top) / scaleY);
                    width = (int) (currentRect.width() / scaleX);
                    height = (int) (currentRect.height() / scaleY);
                    cropBitmap(left, top, width, height, matrix);
                    break;
                // Bitmap x is measured up from the displayed bottom and bitmap y from the
                // displayed left, with the bitmap's width and height swapped against the screen.
                case -90:
                    scaleX = (float) displayRect.width() / displayBitmap.getHeight();
                    scaleY = (float) displayRect.height() / displayBitmap.getWidth();

                    left = (int) ((displayRect.bottom - currentRect.bottom) / scaleX);
                    top = (int) ((currentRect.left - displayRect.left) / scaleY);
                    width = (int) (currentRect.height() / scaleY);
                    height = (int) (currentRect.width() / scaleX);
                    cropBitmap(left, top, width, height, matrix);
                    break;
                // Both bitmap axes are measured back from the displayed right and bottom edges.
                case -180:
                    scaleX = (float) displayRect.width() / displayBitmap.getWidth();
                    scaleY = (float) displayRect.height() / displayBitmap.getHeight();

                    left = (int) ((displayRect.right - currentRect.right) / scaleX);
                    top = (int) ((displayRect.bottom - currentRect.bottom) / scaleY);
                    width = (int) (currentRect.width() / scaleX);
                    height = (int) (currentRect.height() / scaleY);
                    cropBitmap(left, top, width, height, matrix);
                    break;
                // Bitmap x comes from the displayed top and bitmap y from the displayed right.
                case -270:
                    scaleX = (float) displayRect.width() / displayBitmap.getHeight();
                    scaleY = (float) displayRect.height() / displayBitmap.getWidth();

                    left = (int) ((currentRect.top - displayRect.top) / scaleX);
                    top = (int) ((displayRect.right - currentRect.right) / scaleY);
                    width = (int) (currentRect.height() / scaleY);
                    height = (int) (currentRect.width() / scaleX);
                    cropBitmap(left, top, width, height, matrix);
                    break;
                default:
                    break;
            }
            // Example: a 400×50 crop gives ratios 0.25 and 2, so it is scaled by 2 to 800×100; a
            // 200×300 crop has both ratios below 1 and stays as it is.
            scaleX = THUMBNAIL_SIZE / (float) displayBitmap.getWidth();
            scaleY = THUMBNAIL_SIZE / (float) displayBitmap.getHeight();
            if (scaleX < 1 || scaleY < 1) {
                float scale = scaleX > scaleY ? scaleX : scaleY;
                if (scale > 1) {
                    synchronized (this) {
                        displayBitmap = Bitmap.createScaledBitmap(
                                displayBitmap
                                , (int) (displayBitmap.getWidth() * scale)
                                , (int) (displayBitmap.getHeight() * scale)
                                , false
                        );
                    }
                }
            } else if (scaleX >= 10 && scaleY >= 10) {
                // 裁剪结果过小时按比例放大
                float scale = scaleX > scaleY ? scaleY : scaleX;
                // Example: a 5×8 crop gives ratios 20 and 12.5, so it is scaled by 12.5 to 62×100.
                synchronized (this) {
                    displayBitmap = Bitmap.createScaledBitmap(
                            displayBitmap
                            , (int) (displayBitmap.getWidth() * scale)
                            , (int) (displayBitmap.getHeight() * scale)
                            , false
                    );
                }
            }
            // Refits the new bitmap at the selected angle; the delta is cleared after this because
            // it is already in the pixels.
            applyRotation(targetRotation);
            rotationDelta = 0;
            cropView.setImageBitmap(displayBitmap);
            cropView.setImageMatrix(imageMatrix);
        }
    }

    /**
     * Clamps the mapped rectangle into displayBitmap, then replaces displayBitmap with that cut,
     * turned by the given matrix. Example: left -5 with width 100 on an 80-pixel-wide bitmap
     * becomes left 0 with width 80. A rectangle lying wholly outside leaves a size of zero or
     * less, and Bitmap.createBitmap rejects that.
     */
    private void cropBitmap(int left, int top, int width, int height, Matrix matrix) {
        if (left < 0) {
            left = 0;
        }
        if (top < 0) {
            top = 0;
        }
        if (left + width > displayBitmap.getWidth()) {
            width = displayBitmap.getWidth() - left;
        }
        if (top + height > displayBitmap.getHeight()) {
            height = displayBitmap.getHeight() - top;
        }
        synchronized (this) {
            displayBitmap = Bitmap.createBitmap(displayBitmap, left, top, width, height, matrix, false);
        }
    }

    /**
     * 恢复原图显示。
     */
    public void restoreBitmap() {
        rotationDelta = 0;
        // Returns the view to the target angle before showing baseBitmap again.
        rotation = targetRotation;
        // Nothing is shown unless a load has set baseBitmap.
        if (baseBitmap != null) {
            synchronized (this) {
                displayBitmap = baseBitmap;
            }
            // Called only to rebuild imageMatrix; the returned step matrix is not needed here.
            computeMatrix(targetRotation);
            if (cropView != null) {
                // Posting defers the view updates to the view's thread.
                cropView.post(new ShowImageRunnable(this));
            }
        }
    }

    /**
     * 释放缓存与引用。
     *
     * @param clearView 是否清理视图引用
     */
    public void release(boolean clearView) {
        // Stops onSelected from rotating while the cleanup is pending.
        loaded = false;
        if (cropView != null) {
            cropView.onCropChanged();
            // The bitmaps are recycled later on the view's thread, once the view has let go of
            // them.
            cropView.post(new ClearCropRunnable(this, clearView));
        }
        imagePath = null;
    }

    /**
     * Skips null and already recycled bitmaps. After a load the base, display and original or
     * enhanced fields can hold the same bitmap, so this recycles it only once.
     */
    void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * 保存旋转后的图片（后台线程）。
     *
     * @param callback 保存回调
     */
    public void saveRotatedImage(SaveCallback callback) {
        // Stops rotations and detaches the bitmap from the view before the save thread can drop
        // it.
        loaded = false;
        synchronized (this) {
            if (cropView != null) {
                cropView.setImageBitmap(null);
            }
        }
        new SaveImageThread(this, callback).start();
    }

    /**
     * Returns true when there is no view; otherwise returns whether the view is in rectangular
     * mode, which picks the original over the enhanced bitmap at load.
     */
    final boolean isViewReady() {
        return cropView != null ? cropView.isRectangularMode() : true;
    }

    private void loadBitmapAsync(String path, int baseWidth) {
        new LoadBitmapThread(this, path, baseWidth).start();
    }

    /**
     * Records the chosen angle and, once loaded, turns the view to it plus the pending delta.
     * Example: choosing -90 with a delta of -180 shows -270.
     */
    @Override
    public void onSelected(int rotation) {
        synchronized (this) {
            synchronized (this) {
                targetRotation = rotation;
                if (loaded) {
                    applyRotation(rotationDelta + rotation);
                }
            }
        }
    }

    /**
     * Wraps by one turn at -360 or below, so -360 becomes 0 and -450 becomes -90.
     */
    final void applyRotation(int rotation) {
        this.rotation = rotation;
        if (this.rotation <= -360) {
            this.rotation += 360;
        }
        synchronized (this) {
            if (cropView != null) {
                // The step matrix from the old transform to the new one lets the crop overlay
                // follow the image.
                Matrix matrix = computeMatrix(this.rotation);
                cropView.setImageMatrix(imageMatrix);
                updateCropMatrix(matrix, this.rotation);
            }
        }
    }

    /**
     * 计算显示变换 Matrix。
     *
     * @param rotation 旋转角度
     * @return 从旧变换到新变换的增量 Matrix
     */
    private Matrix computeMatrix(int rotation) {
        // Returns identity when no bitmap is loaded and leaves imageMatrix untouched.
        Matrix invert;
        if (displayBitmap == null) {
            invert = new Matrix();
        } else {
            Matrix tempMatrix = imageMatrix;
            imageMatrix = new Matrix();
            float scale;
            float scaleY;
            // Fits the bitmap inside the screen, swapping the screen's sides for quarter turns.
            // Example: a 2000×1000 bitmap on a 1080×1920 screen at -90 gives 0.96 and 1.08, so the
            // scale is 0.96.
            if (rotation % 180 == 0) {
                scale = (float) DisplayHelper.screenWidth / (float) displayBitmap.getWidth();
                scaleY = (float) DisplayHelper.screenHeight / (float) displayBitmap.getHeight();
            } else {
                scale = (float) DisplayHelper.screenHeight / (float) displayBitmap.getWidth();
                scaleY = (float) DisplayHelper.screenWidth / (float) displayBitmap.getHeight();
            }
            scale = scale < scaleY ? scale : scaleY;

            // Centers the bitmap first, then scales and rotates about the screen center; the three
            // calls only give a centered fit in this order.
            imageMatrix.postTranslate(DisplayHelper.screenWidth / 2 - displayBitmap.getWidth() / 2,
                    DisplayHelper.screenHeight / 2 - displayBitmap.getHeight() / 2);
            imageMatrix.postScale(scale, scale, DisplayHelper.screenWidth / 2, DisplayHelper.screenHeight / 2);
            imageMatrix.postRotate(rotation, DisplayHelper.screenWidth / 2, DisplayHelper.screenHeight / 2);
            invert = new Matrix();
            // The result is the old transform inverted, followed by the new one, which carries
            // points from the previous placement to the new one.
            tempMatrix.invert(invert);
            invert.postConcat(imageMatrix);
        }
        return invert;
    }

    /**
     * Sizes the crop rectangle to the bitmap's fitted screen area, swapping width and height for
     * quarter turns, and passes the angle minus rotationOffset.
     */
    final void updateCropRect(int rotation) {
        if (cropView != null && displayBitmap != null) {
            synchronized (this) {
                if (rotation % 180 != 0) {
                    cropView.setCropRect(
                            BitmapUtils.fitRect(displayBitmap.getHeight(), displayBitmap.getWidth(),
                                    DisplayHelper.screenWidth, DisplayHelper.screenHeight), rotation - rotationOffset);
                } else {
                    cropView.setCropRect(
                            BitmapUtils.fitRect(displayBitmap.getWidth(), displayBitmap.getHeight(),
                                    DisplayHelper.screenWidth, DisplayHelper.screenHeight), rotation - rotationOffset);
                }
            }
        }
    }

    /**
     * Builds the same fitted rectangle as updateCropRect, and also gives the view the step matrix
     * from computeMatrix.
     */
    private void updateCropMatrix(Matrix matrix, int rotation) {
        if (cropView != null && displayBitmap != null) {
            synchronized (this) {
                if (rotation % 180 != 0) {
                    cropView.setCropRectWithMatrix(matrix,
                            BitmapUtils.fitRect(displayBitmap.getHeight(), displayBitmap.getWidth(),
                                    DisplayHelper.screenWidth, DisplayHelper.screenHeight), rotation - rotationOffset);
                } else {
                    cropView.setCropRectWithMatrix(matrix,
                            BitmapUtils.fitRect(displayBitmap.getWidth(), displayBitmap.getHeight(),
                                    DisplayHelper.screenWidth, DisplayHelper.screenHeight), rotation - rotationOffset);
                }

            }
        }
    }

    /**
     * 获取四个裁剪角点。
     *
     * @return 角点数组，无图片时返回null
     */
    public Point[] getCropPoints() {
        if (displayBitmap == null) {
            return null;
        }

        Rect rect = rotation % 180 != 0
                ? BitmapUtils.fitRect(displayBitmap.getHeight(), displayBitmap.getWidth(),
                DisplayHelper.screenWidth, DisplayHelper.screenHeight)
                : BitmapUtils.fitRect(displayBitmap.getWidth(), displayBitmap.getHeight(),
                DisplayHelper.screenWidth, DisplayHelper.screenHeight);
        // Turns the angle into a positive value. Example: rotation -90 with offset 0 gives (360 +
        // 90) % 360 = 90. cropView must be set here.
        return cropView.computeCorrectedPoints(rect, (360 - rotation + rotationOffset) % 360);
    }

    /**
     * 应用增强图为当前显示。
     */
    public void enhance() {
        cropView.setEditorVisible(false);
        edited = true;
        synchronized (this) {
            // Takes the bitmap cached under enhance_cut; the entry is then removed from the cache.
            displayBitmap = BitmapCache.getInstance().get("enhance_cut");
        }
        BitmapCache.getInstance().remove("enhance_cut");
        // Refits at the selected angle and clears the pending delta, as applyCrop does.
        applyRotation(targetRotation);
        rotationDelta = 0;
        cropView.setImageBitmap(displayBitmap);
        cropView.onCropChanged();
    }

    /**
     * 保存结果回调。
     */
    public interface SaveCallback {
        /**
         * 保存完成。
         *
         * @param imagePath 保存后的图片路径
         */
        void onSaved(String imagePath);
    }
}
