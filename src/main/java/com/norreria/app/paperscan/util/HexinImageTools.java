/*
 * Keeps the corners found by paper detection and converts them between image pixels and screen
 * coordinates. detectPaper and detectPaperJpeg store new corners in lastPts, passing the previous
 * corners back in, then build correctedPts by rotating each point about the image centre by
 * previewRotation and scaling it to the screen. enCorrectedPts maps screen points back onto
 * picture pixels, while setPts and resetPts move corners between the screen rectangle and a crop
 * rectangle. The size and rotation setters must run before detection for scaling to apply.
 */
package com.norreria.app.paperscan.util;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;

import com.evrebex.liblink.DisplayHelper;

/**
 * 相机预览点校正等工具类
 */
public class HexinImageTools extends HexinUtil {
    /**
     * Screen-sized rectangle captured at construction; it is the screen side of the setPts and
     * resetPts mappings.
     */
    private final Rect sRect;

    public void setPriveiwRotation(int priveiwRotation) {
        this.previewRotation = priveiwRotation;
    }


    private Point[] correctedPts; // 被校正过的预览时的图像点点

    // 裁剪的时候有可能原始图像点点要进行不断的恢复
    private Point [] mBackupCorrectedPts;
    /**
     * Degrees; correctedPts rotates by it and enCorrectedPts by its negative.
     */
    private int previewRotation;

    public Point[] getCorrectedPts() {
        return correctedPts;
    }

    public HexinImageTools(Context context) {
        super(context.getApplicationContext());
        sRect = new Rect(0,0, DisplayHelper.screenWidth,DisplayHelper.screenHeight);
    }

    @Override
    public Point[] detectPaper(byte[] data, int width, int height) {
        // The previous corners go in with the new frame, and correctedPts is rebuilt so it matches
        // the lastPts returned.
        lastPts = detectPaper(data, width, height, lastPts, 0);
        correctedPts(width, height);
        return lastPts;
    }

    public Point[] detectPaper(byte[] data) {
        // While setPriviewSize has not run both sizes are 0 and the points are left unscaled.
        return detectPaper(data, priveiwWidth,
              priviewHeight);
    }

    @Override
    public Point[] detectPaperJpeg(byte[] data) {
        // JPEG results are scaled with the picture size rather than the preview size.
        lastPts = detectPaperJpeg(data, lastPts, 0);
        correctedPts(pictureWidth, pictureHeight);
        return lastPts;
    }

    public byte[] enhancePaper(byte[] data) {
        return super.enhancePaper(data,lastPts);
    }

    public byte[] enhancePhoto(byte[] data) {
        return super.enhancePhoto(data,lastPts);
    }

    private int priveiwWidth;
    private int priviewHeight;
    private int pictureWidth;
    private int pictureHeight;
    private int mLastRotation;
    private Rect mLastSrcRect;

    public void setPriviewSize(int width, int height) {
        priveiwWidth = width;
        priviewHeight = height;

    }

    public void setPictureSize(int width, int height) {
        pictureWidth = width;
        pictureHeight = height;
    }

    private synchronized void correctedPts(int width, int height) { // 校正
        if (lastPts == null) {
            correctedPts = null;
            mBackupCorrectedPts = null;
        } else {
            // The copy keeps lastPts in image pixels; mBackupCorrectedPts refers to the same
            // array, so resetLastEditPts restores exactly these points.
            correctedPts = copyPts(lastPts);
            mBackupCorrectedPts = correctedPts;
            // Zero sizes would divide by zero, so the copy then keeps image coordinates. A
            // 1280x720 preview at 90 degrees on a 1080x1920 screen takes (640, 0) to (1000, 360),
            // then to (843, 960), truncating 843.75.
            if (width != 0 && height != 0) {
                for (Point p : correctedPts) {
                    rotatePoint(p, new Point(width / 2, height / 2), previewRotation);
                    p.x = p.x * DisplayHelper.screenWidth / (width);
                    p.y = p.y * DisplayHelper.screenHeight  / (height);
                }
            }
        }
    }

    public Point[] setPts(Point[] src_i, int mLastRotation,Rect mLastSrcRect) {
        // Adding 360 before the modulo turns -90 into 270 so negative rotations reach the matching
        // case.
        if (correctedPts == null || src_i == null) {
            return null;
        }
        // The 90, 180 and 270 cases fill all four of these and read four source points.
        Point[] point = new Point[4];
        for (int i = 0; i < point.length; i++) {
            point[i] = new Point();
        }
        return doPointMatchToRect(correctedPts, point, sRect,mLastSrcRect, (mLastRotation + 360) % 360);
    }

    public void resetLastEditPts(){
        // Returns to the screen points of the last detection and drops the remembered crop
        // rectangle.
        correctedPts = mBackupCorrectedPts;
        mLastSrcRect = null;
    }

    public Point[] resetPts(Point[] src_i, int mLastRotation,Rect mLastSrcRect) { // 将点点还原为没裁剪之前的点点
        if (src_i == null) {
            return null;
        }
        Point[] point = new Point[4];
        for (int i = 0; i < point.length; i++) {
            point[i] = new Point();
        }
        // The reverse of setPts: from the crop rectangle back to the screen rectangle.
        return doPointMatchToRect(src_i, point, mLastSrcRect, sRect, (mLastRotation + 360) % 360);
    }

    private Point[] doPointMatchToRect(Point[] src_i, Point[] point, Rect last_inRect, Rect inRect, int rotation) {
        // Cases also reorder corners: output i takes source (i+3)%4 at 90, (i+2)%4 at 180 and
        // (i+1)%4 at 270. At 90, with last_inRect 1080x1920 at the origin and inRect (100, 200,
        // 1100, 700), source (540, 960) gives y 250 and x 600.
        switch (rotation) {
            case 90:
                for (int i = 0; i < 4; i++) {
                    int p = (i + 1 + 2) % 4;
                    point[i].y = (src_i[p].x - last_inRect.left)
                          * inRect.height()
                          / last_inRect.width();
                    point[i].x = inRect.left
                          + (last_inRect.height() - src_i[p].y)
                          * inRect.width()
                          / last_inRect.height();
                }
                break;
            case 180:
                for (int i = 0; i < 4; i++) {

                    int p = (i + 2) % 4;
                    // Mirrors within last_inRect's size with no scaling to inRect.
                    point[i].x = last_inRect.width() - src_i[p].x;
                    point[i].y = last_inRect.height() - src_i[p].y;
                }
                break;
            case 270:
                for (int i = 0; i < 4; i++) {
                    int p = (i + 1) % 4;
                    point[i].x = inRect.left
                          + (src_i[p].y)
                          * inRect.width()
                          / last_inRect.height();
                    point[i].y = inRect.height()
                          - (src_i[p].x - last_inRect.left)
                          * inRect.height()
                          / last_inRect.width();
                }
                break;
            default:
                // Any other angle, including 0, returns an unscaled copy and discards the prepared
                // array.
                point = copyPts(src_i);
                break;
        }
        return point;
    }
    /**
     *  反校正拿到跟图片像素一样相对应的点
     *
     * @param src_i 屏幕坐标下的点
     */
    public Point[] enCorrectedPts(Point[] src_i) {
        if (src_i == null) {
            return null;
        } else {
            Point[] point = copyPts(src_i);
            int length = point.length - 1;
            for (int i = length; i >= 0; i--) {
                final Point p = point[i];
                // Maps screen coordinates back to picture pixels, the reverse of the scaling in
                // correctedPts, then turns them back about the picture centre.
                p.x = p.x * pictureWidth / (DisplayHelper.screenWidth);
                p.y = p.y * pictureHeight / (DisplayHelper.screenHeight );
                rotatePoint(p, new Point(pictureWidth / 2, pictureHeight / 2), -previewRotation);
            }
            return point;
        }
    }

    private Point[] copyPts(Point[] src_i) {
        if (src_i == null) {
            return null;
        } else {
            // Each Point is new, so transforming the copy leaves the source points unchanged.
            Point[] point = new Point[src_i.length];
            for (int i = 0, l = point.length; i < l; i++) {
                point[i] = new Point(src_i[i].x, src_i[i].y);
            }
            return point;
        }
    }

    /**
     * 根据相机旋转方向旋转点
     */
    private void rotatePoint(final Point p, final Point c, final float angle) {
        // Rotates about c by angle degrees; with y pointing down a positive angle turns clockwise
        // on screen, and the int casts truncate toward zero.
        final float rad = (float) (angle * Math.PI / 180);
        final float cos = (float) Math.cos(rad);
        final float sin = (float) Math.sin(rad);
        final int x = p.x - c.x;
        final int y = p.y - c.y;
        p.x = (int) (x * cos - y * sin + c.x);
        p.y = (int) (x * sin + y * cos + c.y);
    }

    public void onDestroy() {
        // Clears all point state so the next detection starts without previous corners.
        correctedPts = null;
        mBackupCorrectedPts = null;
        lastPts = null;
    }


}
