package com.evrebex.liblink.Zxing.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.evrebex.liblink.R;
import com.evrebex.liblink.Zxing.camera.CameraManager;
import com.google.zxing.ResultPoint;

import java.util.Collection;
import java.util.HashSet;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder
 * rectangle and partial transparency outside it, as well as the scan line
 * animation and result points.
 */
public final class ViewfinderView extends View {
	
    private Bitmap scanLineBitmap;
    /**
     * Static, so every new instance overwrites the density used by all of them.
     */
    private static float density;
    private Paint paint;
    boolean initialized;
    private int scanLineTop;
    private int cornerLength;
    private int frameBottom;
    private Bitmap resultBitmap;
    private final int maskColor;
    private final int resultColor;
    private final int pointColor;
    private Collection possibleResultPoints;
    private Collection lastResultPoints;

  // This constructor is used when the class is built from an XML resource.
  public ViewfinderView(Context context, AttributeSet attrs) {
    super(context, attrs);// 调用父类View的构造函数
    
    density = context.getResources().getDisplayMetrics().density;
    
    // Corner arm length scales with screen density; at density 2.0 it is 30 px.
    cornerLength = (int)(15 * density);
    
    // Initialize these once for performance rather than calling them every
    // time in onDraw().
    paint = new Paint();
    Resources resources = getResources();
    maskColor = resources.getColor(R.color.viewfinder_mask);
    resultColor = resources.getColor(R.color.result_view);
    pointColor = resources.getColor(R.color.possible_result_points);
    possibleResultPoints = new HashSet<ResultPoint>(5);
    BitmapDrawable bitmapDrawable = (BitmapDrawable)getResources()
            .getDrawable(R.drawable.qrcode_scan_line);
    if (bitmapDrawable != null) {
        scanLineBitmap = bitmapDrawable.getBitmap();
    }
  }

  @Override
  public void onDraw(Canvas canvas) {
    if (CameraManager.get() == null) {
      return; // not ready yet, early draw before done configuring
    }
    Rect frame = CameraManager.get().getFramingRect();
    if (frame == null) {
      return;
    }
    
    // The scan line start and frameBottom are taken once, from the first non-null framing rect.
    // Later changes to the frame do not reset them.
    if(!initialized)
    {
    	initialized = true;
    	scanLineTop = frame.top;
    	frameBottom = frame.bottom;
    }
    
    int width = canvas.getWidth();
    int height = canvas.getHeight();

    // Draw the exterior (i.e. outside the framing rect) darkened
    paint.setColor(resultBitmap != null ? resultColor : maskColor);
    // The four bands cover everything outside the frame without overlap. The top and bottom bands
    // span the full width, and the side strips span only the frame's height.
    canvas.drawRect(0, 0, width, frame.top, paint);
    canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
    canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
    canvas.drawRect(0, frame.bottom, width, height, paint);

    if (resultBitmap != null) {
      // Draw the opaque result bitmap over the scanning rectangle
      paint.setAlpha(0xFF);
      canvas.drawBitmap(resultBitmap, frame.left, frame.top, paint);
      
    } else {
    	
    	// 画扫描框边上的角
        paint.setColor(Color.BLUE);
        
        // Each corner is an L made of two bars, each 5 px thick and cornerLength long.
        canvas.drawRect(frame.left, frame.top, frame.left + cornerLength, frame.top + 5, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + 5, frame.top + cornerLength, paint);
        
        canvas.drawRect(frame.right - cornerLength, frame.top, frame.right, frame.top + 5, paint);
        canvas.drawRect(frame.right - 5, frame.top, frame.right, frame.top + cornerLength, paint);
        
        canvas.drawRect(frame.left, frame.bottom - 5, frame.left + cornerLength, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - cornerLength, frame.left + 5, frame.bottom, paint);
        
        canvas.drawRect(frame.right - cornerLength, frame.bottom - 5, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - 5, frame.bottom - cornerLength, frame.right, frame.bottom, paint);
        
      // Move the scan line down the frame, wrapping back to the top
      scanLineTop += 5;
      // The line advances 5 px per draw and wraps to the top once it reaches the bottom. If it
      // sits above the top, it is reset and the view redraws without drawing the line this pass.
      if(scanLineTop >= frame.bottom)
      {
    	  scanLineTop = frame.top;
      }else if(scanLineTop < frame.top) {
    	  scanLineTop = frame.top;
    	  postInvalidate();
    	  return;
      }
       
      Rect middleRect = new Rect();
      middleRect.left = frame.left;
      middleRect.right = frame.right;
      middleRect.top = scanLineTop;
      // The line bitmap is scaled into a band 18 px tall and as wide as the frame.
      middleRect.bottom = scanLineTop + 18;
      canvas.drawBitmap(scanLineBitmap, null, middleRect, paint);

      // Points added since the last draw are shown at radius 6 and full alpha. They are then kept
      // one more pass as lastResultPoints at radius 3 and half alpha. A pass with no new points
      // drops the old ones.
      Collection<ResultPoint> currentPossible = possibleResultPoints;
      Collection<ResultPoint> currentLast = lastResultPoints;
      if (currentPossible.isEmpty()) {
        lastResultPoints = null;
      } else {
        possibleResultPoints = new HashSet<ResultPoint>(5);
        lastResultPoints = currentPossible;
        paint.setAlpha(0xFF);
        paint.setColor(pointColor);
        for (ResultPoint point : currentPossible) {
          canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 6.0f, paint);
        }
      }
      if (currentLast != null) {
        paint.setAlpha(0x7F);
        paint.setColor(pointColor);
        for (ResultPoint point : currentLast) {
          canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 3.0f, paint);
        }
      }

      // Request another update at the animation interval, but only repaint the framing rect,
      // not the entire viewfinder mask.
      postInvalidateDelayed(10L, frame.left, frame.top, frame.right, frame.bottom);
    }
  }

  /**
   * Removes the result bitmap, so the next draw returns to the mask colour and scan animation.
   */
  public void clearResult() {
    resultBitmap = null;
    invalidate();
  }

  /**
   * Coordinates are taken relative to the frame, because onDraw offsets them by frame.left and
   * frame.top.
   */
  public void addPossibleResultPoint(ResultPoint point) {
    possibleResultPoints.add(point);
  }

}
