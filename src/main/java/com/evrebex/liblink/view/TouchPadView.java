/*
 * Draws short fading trails for up to two pointers on a SurfaceView, rendering on a background
 * thread. Touch callbacks copy events into two TouchTrail queues keyed 0 and 1. The thread started
 * in surfaceCreated loops with 10 ms sleeps: when needsRedraw is set it fills the surface with the
 * background, otherwise it repaints only the area covered by the current and previous trails. Each
 * trail is stroked into an offscreen bitmap sized in surfaceChanged, tinted with a gradient,
 * copied to screen and capped by a circle at its newest point.
 */
package com.evrebex.liblink.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.evrebex.liblink.DisplayHelper;
import com.evrebex.liblink.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

public class TouchPadView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    /**
     * Fixed-length queue of copied MotionEvents for one pointer slot; its synchronized methods let
     * the UI thread change it while the render thread builds paths. It also keeps the bounds and
     * last point of the most recently built path.
     */
    private class TouchTrail<E> extends LinkedList<E> {
        /**
         * fillWith adds exactly this many entries, append keeps the size unchanged once filled,
         * and buildPath reads at most this many.
         */
        private final int maxPoints = 10;
        private float minX, maxX, minY, maxY;
        private float lastX, lastY;
        /**
         * pointerIndex is the index passed to getX/getY on stored events; it starts at the slot
         * number, drops by one (not below 0) when a read throws IllegalArgumentException, and
         * clear restores it.
         */
        private int pointerId, pointerIndex;
        /**
         * Reused by every buildPath call, so the returned Path is overwritten by the next call.
         */
        private Path path = new Path();

        private TouchTrail(int pointerId) {
            this.pointerId = pointerId;
            pointerIndex = pointerId;
        }

        @Override
        public synchronized E get(int i) {
            return super.get(i);
        }

        @Override
        public synchronized void clear() {
            super.clear();
            pointerIndex = pointerId;
        }

        public synchronized float getLastX() {
            return lastX;
        }

        public synchronized float getLastY() {
            return lastY;
        }

        /**
         * Clears the trail, then adds the same copied event ten times, so the first path is a
         * single point and each later append pushes out one of these copies.
         */
        public synchronized void fillWith(E me) {
            clear();
            MotionEvent oldMe = (MotionEvent) me;
            MotionEvent e = MotionEvent.obtain(oldMe);
            for (int i = 0; i < maxPoints; i++) {
                add((E) e);
            }
        }

        public synchronized void append(E me) {

            // Have to create a new object, as MotionEvent objects are recycled.
            MotionEvent oldMe = (MotionEvent) me;
            MotionEvent e = MotionEvent.obtain(oldMe);

            // Dropping the oldest entry before adding keeps a full trail at 10; on an empty trail
            // pollFirst removes nothing, the size becomes 1 and later calls keep it at 1.
            pollFirst();
            add((E) e);
        }

        /**
         * Rebuilds the shared path from the oldest to the newest point, refreshing bounds and last
         * point on the way; it returns null when empty or when a point cannot be read at
         * pointerIndex, after lowering the index for the next attempt.
         */
        public synchronized Path buildPath() {
            if (isEmpty()) {
                return null;
            }
            path.reset();
            MotionEvent e;
            e = (MotionEvent) get(0);
            try {
                startAt(e);
                path.moveTo(e.getX(pointerIndex), e.getY(pointerIndex));
                for (int i = 1; (i < maxPoints && i < size()); i++) {
                    e = (MotionEvent) get(i);
                    addSmoothPoint(e.getX(pointerIndex), e.getY(pointerIndex));
                    extendBounds(e);
                }
            } catch (IllegalArgumentException ex) {
                if (pointerIndex > 0) {
                    pointerIndex--;
                }
                return null;
            }
            return path;
        }

        /**
         * Pads the bounds of the last built path by 100 px on every side; points with x from 50 to
         * 80 give left -50 and right 180.
         */
        private Rect getBounds() {
            return new Rect(
                (int) minX - 100, (int) minY - 100,
                (int) maxX + 100, (int) maxY + 100);
        }

        private Shader createGradient() {
            if (isEmpty()) {
                return null;
            }
            LinearGradient gradient;
            try {
                MotionEvent e1 = (MotionEvent) get(size() - 1);
                MotionEvent e2 = (MotionEvent) get(0);
                // The gradient runs from the newest point (last entry, trackStartColor) to the
                // oldest (first entry, trackEndColor), so the color changes toward the tail.
                gradient = new LinearGradient(e1.getX(pointerIndex), e1.getY(pointerIndex), e2.getX(pointerIndex), e2.getY(pointerIndex),
                        trackStartColor, trackEndColor, Shader.TileMode.CLAMP);
            } catch (IndexOutOfBoundsException e) {
                return null;
            }
            return gradient;
        }

        /**
         * Seeds min, max and last point with the first point so extendBounds and addSmoothPoint
         * start from it.
         */
        private void startAt(MotionEvent e) {
            try {
                minX = maxX = lastX = e.getX(pointerIndex);
                minY = maxY = lastY = e.getY(pointerIndex);
            } catch (IllegalArgumentException ex) {
                if (pointerIndex > 0) {
                    pointerIndex--;
                }
            }
        }

        // Update path bounds with a new point.
        private void extendBounds(MotionEvent e) {
            float x;
            float y;
            try {
                x = e.getX(pointerIndex);
                y = e.getY(pointerIndex);
            } catch (IllegalArgumentException ex) {
                if (pointerIndex > 0) {
                    pointerIndex--;
                }
                return;
            }
            // Because min never exceeds max, a value can only exceed max or fall below min, so one
            // branch per axis is enough.
            if (x > maxX) {
                maxX = x;
            } else if (x < minX) {
                minX = x;
            }
            if (y > maxY) {
                maxY = y;
            } else if (y < minY) {
                minY = y;
            }

        }

        /**
         * Draws a quadratic curve with the previous point as control and the midpoint as end,
         * rounding corners between samples; from last (0,0) to (10,20) it adds quadTo(0,0,5,10)
         * and stores (10,20). The path ends at a midpoint, while getLastX/getLastY return the
         * newest raw point.
         */
        private void addSmoothPoint(float x, float y) {
            float midX = (lastX + x) / 2;
            float midY = (lastY + y) / 2;
            path.quadTo(lastX, lastY, midX, midY);
            lastX = x;
            lastY = y;
        }
    }

    /**
     * Two slots, 0 and 1, made in initView; the pointer callbacks use the action index as the slot
     * key and ignore indexes of 2 or more.
     */
    private Map<Integer, TouchTrail<MotionEvent>> trails = new HashMap<Integer, TouchTrail<MotionEvent>>();
    /**
     * Area drawn by the previous partial frame; it joins the next locked region so the old trail
     * is covered with background, and is reset to empty after a full redraw.
     */
    private Rect dirtyRect = new Rect();

    private Paint paint; // The paint used to draw trail
    private int trackStartColor; // start color of the trail
    private int trackEndColor; // end color of the trail
    private int backgroundColor; // the SurfaceView background

    private boolean needsRedraw = false; // indicates the whole surface needs to be redrawn
    private Canvas bitmapCanvas; // A canvas that we use to draw on the bitmap that covers the entire surface
    private Bitmap bitmap; // A bitmap that covers the entire surface
    private Thread renderThread; // The thread that draws trail
    private SurfaceHolder holder;
    /**
     * Set true when run starts; surfaceCreated and surfaceDestroyed set it false to end a running
     * loop.
     */
    private boolean running;

    public TouchPadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public TouchPadView(Context context) {
        this(context, null);
    }

    public TouchPadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView() {
        holder = getHolder();
        holder.addCallback(this);

        for (int i = 0; i < 2; i++) {
            trails.put(i, new TouchTrail<MotionEvent>(i));
        }

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackStartColor = getResources().getColor(R.color.touchpad_track_color);
        trackEndColor = getResources().getColor(R.color.touchpad_track_color_end);
        paint.setColor(trackStartColor);
        paint.setStyle(Paint.Style.STROKE);
        backgroundColor = getResources().getColor(R.color.touchpad_bg);

        // Has no bitmap until surfaceChanged attaches one.
        bitmapCanvas = new Canvas();
    }

    /**
     * Restarts the trail of a new pointer whose action index is 0 or 1 at that event's position.
     */
    public void onPointerDown(MotionEvent ev) {
        if (ev.getActionIndex() < 2) {
            trails.get(ev.getActionIndex()).fillWith(ev);
        }
    }

    /**
     * Appends the whole event to slot 0 and, with two or more pointers down, to slot 1; each slot
     * later reads its own pointerIndex from the copies.
     */
    public void onPointerMove(MotionEvent ev) {
        // Once the specified pointer is moved, its trail will be prolonged.
        for (int i = 0; i < ev.getPointerCount(); i++) {
            if (i < 2) {
                trails.get(i).append(ev);
            } else {
                break;
            }
        }
    }

    /**
     * Also requests a full background repaint, which removes trails still on screen.
     */
    public void clearTrails() {
        needsRedraw = true;
        for (int i = 0; i < 2; i++) {
            trails.get(i).clear();
        }
    }

    public void onPointerUp(MotionEvent ev) {
        if (ev.getActionIndex() < 2) {
            trails.get(ev.getActionIndex()).clear();
            // When the first pointer lifts, the second pointer's trail
            // moves into the first slot.
            if (ev.getActionIndex() == 0) {
                // After the pointer at index 0 lifts, the remaining pointer is reported at index 0
                // in later events, so slot 1's stored events move into slot 0 and slot 1 is
                // emptied.
                trails.get(0).addAll(trails.get(1));
                trails.get(1).clear();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        needsRedraw = true;
        // Stops a thread left from an earlier surface before starting a new one.
        if (renderThread != null) {
            running = false;
            renderThread.interrupt();
        }
        renderThread = new Thread(this);
        renderThread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        // Detaching first keeps the canvas off the old bitmap; for a zero or negative size it
        // stays without one.
        bitmapCanvas.setBitmap(null);
        if (width <= 0 || height <= 0) {
            return;
        }
        try {
            // ARGB_8888 takes 4 bytes per pixel, so a 1080x1920 surface needs 8,294,400 bytes.
            bitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            bitmapCanvas.setBitmap(bitmap);
            needsRedraw = true;
        } catch (OutOfMemoryError e) {
            // Fall back to a 1x1 bitmap and interrupt the render thread.
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            bitmapCanvas.setBitmap(bitmap);
            // The interrupt cuts short the render thread's current sleep.
            renderThread.interrupt();
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        bitmapCanvas.setBitmap(null);
        running = false;
        // The interrupt wakes the thread from its sleep so the loop can see running is false and
        // exit.
        renderThread.interrupt();

    }

    @Override
    public void run() {
        running = true;
        // The thread that keeps updating.
        while (running) {
            if (needsRedraw) {
                // Redraw the entire surface.
                Canvas canvas = holder.lockCanvas();
                if (canvas == null) {
                    // Could not get a canvas; retry later.
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    continue;
                }
                canvas.drawColor(backgroundColor);
                try {
                    holder.unlockCanvasAndPost(canvas);
                } catch (IllegalArgumentException ex) {
                    // In a very special case this exception might occur,
                    // but we should still work in normal case.
                    ex.printStackTrace();
                }
                // Cleared only after a full repaint has been drawn; the empty dirtyRect makes the
                // next partial frame lock only the current trail area.
                needsRedraw = false;
                dirtyRect = new Rect();
            } else {
                // This pass builds each path only to gather the union of trail bounds for the lock
                // region.
                Set<Integer> pointerIds = trails.keySet();
                Path dirtyArea = new Path();
                Rect nextDirtyRect = new Rect();
                boolean hasTrail = false;
                for (Integer id : pointerIds) {
                    Path path = trails.get(id).buildPath();
                    if (path != null) {
                        dirtyArea.addPath(path);
                        nextDirtyRect.union(trails.get(id).getBounds());
                        hasTrail = true;
                    }
                }
                if (hasTrail) {
                    // rect keeps this frame's area for the next pass, while the lock also covers
                    // the previous area so it gets repainted: previous (0,0,200,200) and current
                    // (150,150,400,400) lock (0,0,400,400) and store (150,150,400,400).
                    Rect rect = new Rect(nextDirtyRect);
                    nextDirtyRect.union(dirtyRect);
                    Canvas canvas = holder.lockCanvas(nextDirtyRect);
                    if (canvas == null) {
                        // Could not get a canvas; retry later.
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }
                    canvas.drawColor(backgroundColor);
                    for (Integer id : pointerIds) {
                        TouchTrail<MotionEvent> trail = trails.get(id);
                        // Built again because the UI thread may have appended since the first
                        // pass; each call is synchronized on the trail.
                        Path path = trail.buildPath();
                        Rect r = trail.getBounds();
                        if (path != null) {

                            // Clear previous content of the bitmap
                            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                            // CLEAR wipes the whole bitmap, so it holds only this trail's stroke.
                            bitmapCanvas.drawPaint(paint);
                            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                            paint.setShader(null);

                            // Draw the path onto bitmap
                            paint.setStyle(Paint.Style.STROKE);
                            paint.setStrokeWidth(15 * DisplayHelper.density);
                            paint.setStrokeCap(Paint.Cap.ROUND);
                            bitmapCanvas.drawPath(path, paint);

                            // Apply gradient shader
                            paint.setShader(trail.createGradient());
                            paint.setStyle(Paint.Style.FILL);
                            // SRC_IN keeps the gradient only where the stroke already has pixels,
                            // turning the solid stroke into a gradient-colored one.
                            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                            bitmapCanvas.drawRect(r, paint);

                        }

                        if (trail.isEmpty() || trail.createGradient() == null) {
                            continue;
                        }

                        paint.setShader(null);
                        // A filled circle at the newest point is drawn first, the bitmap region is
                        // copied over it, then a white 3 px ring goes on top.
                        paint.setColor(trackStartColor);
                        paint.setStyle(Paint.Style.FILL);
                        paint.setXfermode(new PorterDuffXfermode(
                                PorterDuff.Mode.SRC));
                        canvas.drawCircle(trail.getLastX(), trail.getLastY(),
                                12 * DisplayHelper.density, paint);
                        paint.setColor(Color.WHITE);
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setStrokeWidth(3);
                        // Equal source and destination rects copy the tinted stroke to the
                        // matching screen spot; with a null paint it blends over the circle and
                        // background.
                        canvas.drawBitmap(bitmap, r, r, null);
                        canvas.drawCircle(trail.getLastX(), trail.getLastY(),
                                12 * DisplayHelper.density, paint);
                    }

                    try {
                        holder.unlockCanvasAndPost(canvas);
                    } catch (IllegalArgumentException ex) {
                        // In a very special case this exception might occur,
                        // but we should still work in normal case.
                        ex.printStackTrace();
                    }
                    // Only this frame's area is kept, so the next frame clears what was drawn
                    // here.
                    dirtyRect = rect;
                }
            }
            try {
                // The 10 ms pause limits the loop to roughly 100 passes a second.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
