/*
 * An ImageView that shows a picture under a crop editor, which is either an axis-aligned rectangle
 * or a free quadrilateral, with a darkened mask outside the selection and a border with handles.
 * CropRectHelper holds the geometry and handles touch dragging, while HexinImageTools converts
 * corner points; a gesture detector turns flings into rotation events. Once both a bitmap and a
 * matrix are known, the image is painted into a screen-sized offscreen bitmap, and onDraw copies
 * that bitmap instead of letting ImageView draw. setHexinImageTools must be called before
 * setCropRect or setCropRectWithMatrix.
 */
package com.evrebex.liblink.view.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.evrebex.liblink.DisplayHelper;
import com.evrebex.liblink.view.camera.crop.CropRectHelper;
import com.norreria.app.paperscan.util.HexinImageTools;

/**
 * 自定义图片裁剪View
 * 支持两种模式:
 * 1. 直角矩形模式(默认)
 * 2. 任意四边形模式
 */
public class CropImageView extends ImageView {

    // 辅助类
    private HexinImageTools imageTools;
    /**
     * Holds the bounds, the crop rectangle and the corner points; every getter and draw method
     * reads from it, and touch events update it.
     */
    private CropRectHelper cropGeometry;
    /**
     * Receives every touch event before the down and move handling, so flings are detected
     * alongside dragging.
     */
    private GestureDetectorCompat gestureDetector;

    // 绘制资源
    private Paint maskPaint;      // 遮罩画笔
    private Paint borderPaint;    // 边框画笔
    private Paint handlePaint;    // 手柄画笔
    /**
     * An 8-pixel dash with an 8-pixel gap, attached to the border paint only by setEditorMode in
     * rectangle mode.
     */
    private PathEffect dashEffect = new DashPathEffect(new float[]{8, 8}, 1);

    private final float handleStrokeWidth = 3;
    /**
     * Radius of the circles drawn on each corner in quadrilateral mode.
     */
    private final int handleRadius = 25;

    /**
     * The only mode value named here; any other int passed to setEditorMode selects quadrilateral
     * drawing.
     */
    private static final int MODE_RECT = 2;

    // 状态标志
    private int editorMode = MODE_RECT;     // 编辑模式
    /**
     * While false, onDraw lets ImageView draw the image. After that first draw, or once the
     * offscreen bitmap has been drawn into, it shows the offscreen bitmap.
     */
    private boolean baseDrawn;                  // 父类是否已绘制
    /**
     * The mask and border are drawn only while this is true; it starts false, so the editor stays
     * hidden until setEditorVisible(true) is called.
     */
    private boolean editorVisible;              // 编辑器是否可见

    // 离屏渲染优化
    private Bitmap overlayBitmap;     // 离屏bitmap
    private Canvas overlayCanvas;     // 离屏canvas
    /**
     * A copy of the last matrix passed in, so later changes to the caller's matrix do not move the
     * offscreen image.
     */
    private Matrix lastMatrix;        // 上一帧变换矩阵
    /**
     * Kept so that setImageMatrix can repaint it offscreen; it is stored even when null.
     */
    private Bitmap sourceBitmap;      // 源图bitmap

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CropImageView(Context context) {
        this(context, null, 0);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 初始化
     */
    private void init() {
        // 初始化画笔
        initPaints();

        // 初始化离屏bitmap
        overlayBitmap = Bitmap.createBitmap(DisplayHelper.screenWidth, DisplayHelper.screenHeight, Bitmap.Config.RGB_565);
        // The bitmap is sized from DisplayHelper's screen dimensions at construction. RGB_565 has
        // no alpha channel, so the CLEAR used by the setters leaves black behind the image.
        overlayCanvas = new Canvas(overlayBitmap);
    }

    /**
     * 初始化所有画笔
     */
    private void initPaints() {
        // 设置矩阵缩放模式
        setScaleType(ScaleType.MATRIX);

        // 遮罩画笔:半透明黑色
        maskPaint = new Paint();
        maskPaint.setColor(Color.BLACK);
        // Alpha 192 of 255 leaves about a quarter of the image showing through the mask.
        maskPaint.setAlpha(192);

        // 边框画笔
        borderPaint = getEditorPaint();

        // 手柄画笔
        handlePaint = getEditorPaint();
        // Only the handle paint gets the 3-pixel stroke; the border keeps the 1.5 set in
        // getEditorPaint.
        handlePaint.setStrokeWidth(handleStrokeWidth);

        // 创建辅助类
        cropGeometry = new CropRectHelper(this);

        // 注册手势检测器
        gestureDetector = new GestureDetectorCompat(getContext(), new CropGestureListener(this));
    }


    /**
     * 设置编辑器可见性
     */
    public void setEditorVisible(boolean visible) {
        editorVisible = visible;
        invalidate();
    }

    /**
     * 获取显示矩形
     */
    public Rect getDisplayRect() {
        return cropGeometry.getBounds();
    }


    /**
     * 获取当前裁剪矩形
     */
    public Rect getCurrentRect() {
        return cropGeometry.getCropRect();
    }

    /**
     * 获取四边形顶点
     */
    public Point[] getPoints() {
        return cropGeometry.getCornerPoints();
    }

    /**
     * 设置裁剪矩形
     */
    public void setCropRect(Rect rect, int count) {
        // A null rect is ignored, which leaves the bounds and corner points unchanged.
        if (rect != null) {
            // Dereferences imageTools without a null check, so setHexinImageTools must be called
            // first. The flag passed is true only when there are no corrected points.
            cropGeometry.setBounds(rect, imageTools.getCorrectedPts() == null);
            // The corners are then recomputed from the helper's current corners through
            // imageTools, using the same rect and count.
            updateCropPoints(rect, count);
        }
    }

    /**
     * 根据变换矩阵设置裁剪矩形
     */
    public void setCropRectWithMatrix(Matrix matrix, Rect rect, int count) {
        if (rect != null) {
            cropGeometry.setBoundsWithMatrix(matrix, rect, imageTools.getCorrectedPts() == null);
            updateCropPoints(rect, count);
        }
    }

    /**
     * 更新裁剪顶点
     */
    public void updateCropPoints(Rect rect, int count) {
        // Without image tools the corners are left as they are; otherwise setPts maps the current
        // corners, the count and the rect to a new array, which is stored back into the helper.
        if (imageTools != null) {
            cropGeometry.setCornerPoints(imageTools.setPts(cropGeometry.getCornerPoints(), count, rect));
        }
    }

    /**
     * 重置裁剪顶点
     * @return 重置后的四个顶点坐标
     */
    public Point[] computeCorrectedPoints(Rect rect, int count) {
        // Returns null when no image tools are set. Otherwise it resets the current corners for
        // this rect and count and passes them through enCorrectedPts, without storing the result
        // in the helper.
        if (imageTools == null) return null;
        Point[] tmp = imageTools.resetPts(cropGeometry.getCornerPoints(), count, rect);
        return imageTools.enCorrectedPts(tmp);
    }

    /**
     * 空实现
     */
    public void onCropChanged() {
    }

    /**
     * 重写setImageMatrix,使用离屏bitmap优化
     */
    @Override
    public void setImageMatrix(Matrix matrix) {
        // When a bitmap is already known, the image is painted offscreen and ImageView's own
        // matrix is not updated. Without a bitmap, ImageView applies the matrix and onDraw takes
        // the normal path.
        lastMatrix = new Matrix(matrix);
        if (sourceBitmap != null) {
            // 清空离屏canvas
            overlayCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            // 在离屏canvas上绘制
            overlayCanvas.drawBitmap(sourceBitmap, lastMatrix, null);
            baseDrawn = true;
            invalidate();
        } else {
            baseDrawn = false;
            super.setImageMatrix(matrix);
        }
    }

    /**
     * 重写setImageBitmap,使用离屏bitmap优化
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        sourceBitmap = bm;
        // Offscreen painting needs both a stored matrix and a non-null bitmap; otherwise ImageView
        // takes the bitmap, and a null bitmap clears its image.
        if (lastMatrix != null && bm != null) {
            overlayCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            overlayCanvas.drawBitmap(sourceBitmap, lastMatrix, null);
            baseDrawn = true;
            invalidate();
        } else {
            baseDrawn = false;
            super.setImageBitmap(bm);
        }
    }

    /**
     * 重写onDraw,绘制编辑器
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (!this.baseDrawn) {
            super.onDraw(canvas);
            this.baseDrawn = true;
        } else {
            // The copy is drawn at 0,0 without a matrix because the image matrix was already
            // applied when the offscreen bitmap was filled.
            canvas.drawBitmap(overlayBitmap, 0, 0, null);
        }

        // bitmap绘制完成后绘制编辑器
        if (editorVisible) {
            // 根据模式绘制
            drawMask(canvas);

            // 绘制顶点和线条
            drawBorder(canvas);
        }
    }

    /**
     * 绘制遮罩
     */
    private void drawMask(Canvas canvas) {
        if (isRectangularMode()) {
            drawRectMask(canvas);
        } else {
            drawPolygonMask(canvas);
        }
    }

    /**
     * 绘制边框和手柄
     */
    private void drawBorder(Canvas canvas) {
        if (isRectangularMode()) {
            drawRectBorder(canvas);
        } else {
            drawPolygonBorder(canvas);
        }
    }

    /**
     * 处理触摸事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event, including up, but only down and move reach the helper;
        // returning true keeps this view receiving the rest of the gesture.
        gestureDetector.onTouchEvent(event);

        // getAction is compared unmasked, so secondary-pointer actions match neither case and
        // reach only the gesture detector.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                cropGeometry.onTouchDown(event);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                cropGeometry.onTouchMove(event);
                break;
            }
        }

        return true;
    }

    /**
     * 设置编辑模式
     */
    public void setEditorMode(int mode) {
        // Only the paints change here, with no invalidate, so the new look appears at the next
        // redraw. Before the first call, the default rectangle mode draws a solid border because
        // the dash is attached only here.
        editorMode = mode;
        if (isRectangularMode()) {
            borderPaint.setPathEffect(dashEffect);
            handlePaint.setAlpha(255);
        } else {
            borderPaint.setPathEffect(null);
            handlePaint.setAlpha(100);
        }
    }

    /**
     * 判断是否为直角矩形模式
     */
    public boolean isRectangularMode() {
        return editorMode == MODE_RECT;
    }

    /**
     * 绘制矩形模式遮罩
     */
    private void drawRectMask(Canvas canvas) {
        // Four strips cover the area of bounds outside crop: a full-width band above, the left and
        // right pieces level with crop, and a full-width band below, so no pixel is darkened
        // twice. For bounds 0..100 and a crop from x 20..80, y 30..70, the left strip spans x
        // 0..20, y 30..70.
        Rect bound = cropGeometry.getBounds();
        Rect crop = cropGeometry.getCropRect();

        canvas.drawRect(bound.left, bound.top, bound.right, crop.top, maskPaint);
        canvas.drawRect(bound.left, crop.top, crop.left, crop.bottom, maskPaint);
        canvas.drawRect(crop.right, crop.top, bound.right, crop.bottom, maskPaint);
        canvas.drawRect(bound.left, crop.bottom, bound.right, bound.bottom, maskPaint);
    }

    /**
     * 绘制多边形模式遮罩
     */
    private void drawPolygonMask(Canvas canvas) {
        Rect bound = cropGeometry.getBounds();
        Point[] pts = cropGeometry.getCornerPoints();

        // With even-odd fill, the closed outline of the corners plus the bounds rectangle darkens
        // the area inside bounds but outside the quadrilateral. pts[0] is read directly, so the
        // array must not be empty.
        Path outerPath = new Path();
        outerPath.moveTo(pts[0].x, pts[0].y);
        for (int i = 1; i < pts.length; i++) {
            outerPath.lineTo(pts[i].x, pts[i].y);
        }
        outerPath.close();
        Path zoneTwo = new Path(outerPath);
        zoneTwo.addRect(bound.left, bound.top, bound.right, bound.bottom, Path.Direction.CW);
        zoneTwo.setFillType(Path.FillType.EVEN_ODD);
        canvas.drawPath(zoneTwo, maskPaint);
    }

    /**
     * 绘制矩形模式边框
     */
    private void drawRectBorder(Canvas canvas) {
        // Each corner gets an L of two 30-pixel strokes that start 8 pixels outside the crop
        // corner and run inward. For crop.left 100 and crop.top 50, the top-left L goes from
        // (92,42) to (122,42) and from (92,42) to (92,72).
        Rect crop = cropGeometry.getCropRect();

        // 绘制裁剪框
        canvas.drawLine(crop.left, crop.top, crop.right, crop.top, borderPaint);
        canvas.drawLine(crop.left, crop.top, crop.left, crop.bottom, borderPaint);
        canvas.drawLine(crop.right, crop.top, crop.right, crop.bottom, borderPaint);
        canvas.drawLine(crop.left, crop.bottom, crop.right, crop.bottom, borderPaint);

        // 绘制手柄
        canvas.drawLine(crop.left - 8, crop.top - 8, crop.left - 8 + 30, crop.top - 8, handlePaint);
        canvas.drawLine(crop.left - 8, crop.top - 8, crop.left - 8, crop.top - 8 + 30, handlePaint);
        canvas.drawLine(crop.left - 8, crop.bottom + 8, crop.left - 8 + 30, crop.bottom + 8, handlePaint);
        canvas.drawLine(crop.left - 8, crop.bottom + 8, crop.left - 8, crop.bottom + 8 - 30, handlePaint);
        canvas.drawLine(crop.right + 8, crop.top - 8, crop.right + 8 - 30, crop.top - 8, handlePaint);
        canvas.drawLine(crop.right + 8, crop.top - 8, crop.right + 8, crop.top - 8 + 30, handlePaint);
        canvas.drawLine(crop.right + 8, crop.bottom + 8, crop.right + 8 - 30, crop.bottom + 8, handlePaint);
        canvas.drawLine(crop.right + 8, crop.bottom + 8, crop.right + 8, crop.bottom + 8 - 30, handlePaint);
    }

    /**
     * 绘制多边形模式边框
     */
    private void drawPolygonBorder(Canvas canvas) {
        // Reads exactly indices 0 to 3, so the helper must supply at least four points; the sides
        // run 0-1-2-3-0.
        Point[] pts = cropGeometry.getCornerPoints();
        canvas.drawLine(pts[0].x, pts[0].y, pts[1].x, pts[1].y, borderPaint);
        canvas.drawLine(pts[1].x, pts[1].y, pts[2].x, pts[2].y, borderPaint);
        canvas.drawLine(pts[2].x, pts[2].y, pts[3].x, pts[3].y, borderPaint);
        canvas.drawLine(pts[3].x, pts[3].y, pts[0].x, pts[0].y, borderPaint);
        canvas.drawCircle(pts[0].x, pts[0].y, handleRadius, handlePaint);
        canvas.drawCircle(pts[1].x, pts[1].y, handleRadius, handlePaint);
        canvas.drawCircle(pts[2].x, pts[2].y, handleRadius, handlePaint);
        canvas.drawCircle(pts[3].x, pts[3].y, handleRadius, handlePaint);
    }

    /**
     * 创建编辑器画笔(抗锯齿)
     */
    private Paint getEditorPaint() {
        // drawLine strokes regardless of the FILL style, while circles drawn with this paint come
        // out as filled discs.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(1.5f);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        return paint;
    }


    /**
     * 设置图像工具类
     */
    public void setHexinImageTools(HexinImageTools itools) {
        // Without tools, updateCropPoints does nothing and computeCorrectedPoints returns null.
        imageTools = itools;
    }
}
