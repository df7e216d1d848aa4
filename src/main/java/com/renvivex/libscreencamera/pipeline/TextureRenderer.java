/*
 * Renders a SurfaceTexture, handed out through getSurfaceTexture, onto any number of output
 * Surfaces, each stored as a RecordState mapped to the object returned by l().a. Public calls wrap
 * their work in Runnables passed to the base class through a(...). f() builds the texture, the
 * SurfaceTexture and a separate draw thread whose handler asks for redraws. New frames and that
 * timer both call requestRender, which runs StartRunnable and then DrawRunnable. g() tears
 * everything down, and h() detaches the outputs before quitting.
 */
package com.renvivex.libscreencamera.pipeline;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import com.a.a.f;
import com.a.a.a_2.b_2;
import com.a.a.a_2.c;
import com.renvivex.libscreencamera.log.LogDispatcher;
import com.renvivex.libscreencamera.model.RecordState;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

// Draws frames from a SurfaceTexture to the attached output surfaces
public class TextureRenderer extends f {

    private static final String TAG = "com.renvivex.libscreencamera." + TextureRenderer.class.getSimpleName();

    /**
     * Used both as the draw thread's message code and as the tag passed to a(...); the override of
     * a(int, int, int, Object) runs the object as a Runnable only for this tag.
     */
    static final int VIDEO_FRAME = 291;

    private OesDrawer drawer;
    private SurfaceTexture.OnFrameAvailableListener frameListener;
    /**
     * 4x4 texture transform of the last latched frame, written by DrawRunnable and copied into
     * mvpMatrix for each output.
     */
    final float[] textureMatrix = new float[16];
    private final float[] mvpMatrix = new float[16];
    /**
     * Set by StartRunnable before each draw pass and cleared by DrawRunnable after it.
     */
    boolean frameAvailable;
    private int textureId;
    SurfaceTexture surfaceTexture;
    /**
     * Attached outputs keyed by RecordState; each key appears at most once because attachSurface
     * ignores duplicates.
     */
    HashMap<RecordState, c> surfaceOutputs;
    private HandlerThread drawThread;
    Handler drawHandler;
    Runnable drawRunnable;
    private RendererListener listener;
    int viewWidth;
    int viewHeight;

    /**
     * width and height become the initial view size, applied to the SurfaceTexture buffer when f()
     * creates it.
     */
    public TextureRenderer(b_2 surface, int queueLimit, int width, int height) {
        super(surface, queueLimit);
        initState(width, height);
    }

    public void setListener(RendererListener listener) {
        this.listener = listener;
    }

    public void requestRender() {
        a(VIDEO_FRAME);
        // The draw thread's timed redraw is removed before a new pass is queued, so a new frame
        // replaces the scheduled one.
        drawHandler.removeMessages(VIDEO_FRAME);
        a(VIDEO_FRAME, new StartRunnable(this));
    }

    /**
     * Add a window surface as rendering target
     *
     * @param recordState the window surface
     */
    public void addSurface(RecordState recordState) {
        a(new AttachSurfaceRunnable(this, recordState));
    }

    /**
     * Resize the SurfaceTexture buffer and wait until it is applied
     */
    public void setViewSize(int width, int height) {
        // Blocks the caller for up to 1 s until the new size is applied.
        runAndWait(new SetSizeRunnable(this, width, height));
    }

    @Override
    protected boolean a(Exception e) {
        // For most errors, reports code 8, stops the renderer through g() and returns true. A
        // message containing "createWindowSurface failed" is reported as code 15 and returns false
        // without stopping.
        boolean handled = true;
        int errorCode = 8;
        if (e.getMessage() != null && e.getMessage().contains("createWindowSurface failed")) {
            errorCode = 15;
            handled = false;
        }
        if (listener != null) {
            listener.onError(errorCode, "drawer task error: " + e);
        }

        if (handled) {
            g();
        }
        return handled;
    }

    /**
     * Get the width of the drawing surface
     */
    public int getViewWidth() {
        return viewWidth;
    }

    /**
     * Queues the task wrapped in SyncRunnable and waits on a private lock until it signals or 1000
     * ms pass. The flag is checked under the lock, so a task that already finished skips the wait.
     * On timeout or interrupt it returns silently, and the task may still run later.
     */
    private void runAndWait(Runnable runnable) {
        Object obj = new Object();
        AtomicBoolean running = new AtomicBoolean(true);

        a(new SyncRunnable(this, runnable, obj, running));

        synchronized (obj) {
            try {
                if (running.get()) {
                    obj.wait(1000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Add an output surface and wait until it is attached
     */
    public void addSurfaceIfNonNull(RecordState recordState) {
        // A null RecordState is ignored and nothing is queued.
        if (recordState != null) {
            runAndWait(new AttachSurfaceIfNonNullRunnable(this, recordState));
        }
    }

    public int getViewHeight() {
        return viewHeight;
    }

    /**
     * Remove a output surface
     *
     * @param recordState the Window surface
     */
    public void removeSurface(RecordState recordState) {
        a(new DetachSurfaceRunnable(this, recordState));
    }

    private boolean isSupportedRotation(int rotation) {
        // Only quarter turns are drawn; any other rotation makes drawToSurface skip that output.
        return rotation == 0 || 90 == rotation || 180 == rotation || 270 == rotation;
    }

    private void applyRotationOffset(int rotation) {
        // After the rotation, shifts by one unit along x and/or y: 90 uses (-1, 0), 180 uses (-1,
        // -1), 270 uses (0, -1), and 0 needs no shift.
        switch (rotation) {
            case 90:
                Matrix.translateM(mvpMatrix, 0, -1, 0, 0);
                break;
            case 180:
                Matrix.translateM(mvpMatrix, 0, -1, -1, 0);
                break;
            case 270:
                Matrix.translateM(mvpMatrix, 0, 0, -1, 0);
                break;
            default:
                // do nothing
                break;
        }
    }

    /**
     * Get the SurfaceTexture which frames will be sent to
     */
    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    /**
     * Remove all attached output surfaces
     */
    public void removeAllSurfaces() {
        a(new DetachAllSurfacesRunnable(this));
    }

    final void attachSurface(RecordState recordState) {
        // A RecordState that is already attached is ignored, so adding the same one twice keeps a
        // single output.
        if (surfaceOutputs == null || surfaceOutputs.containsKey(recordState)) {
            return;
        }

        Surface surface = recordState.getSurface();
        // Outputs without a valid Surface are skipped silently.
        if (surface == null || !surface.isValid()) {
            return;
        }

        // m() is called before l().a(surface), and the new output triggers a draw so it receives a
        // frame right away.
        m();
        c output = l().a(surface);
        surfaceOutputs.put(recordState, output);
        requestRender();
    }

    final void drawToSurface(RecordState recordState) {
        // Example: rotation 90 copies textureMatrix, rotates it 90 degrees about the -z axis,
        // translates by (-1, 0, 0), and draws between the output's a() and b() calls.
        int rotation = recordState.getRotation();
        if (isSupportedRotation(rotation)) {
            c output = surfaceOutputs.get(recordState);
            output.a();
            // Each output is cleared to opaque black before the texture is drawn.
            GLES20.glClearColor(0f, 0f, 0f, 1f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            // mvpMatrix is rebuilt from textureMatrix for every output, so one output's rotation
            // never carries over to the next.
            System.arraycopy(textureMatrix, 0, mvpMatrix, 0, textureMatrix.length);
            Matrix.rotateM(mvpMatrix, 0, rotation, 0f, 0f, -1f);
            applyRotationOffset(rotation);
            drawer.draw(textureId, mvpMatrix, 0);
            output.b();
        }
    }

    private void initState(int width, int height) {
        surfaceOutputs = new HashMap<>();
        frameListener = new FrameAvailableListener(this);
        drawRunnable = new DrawRunnable(this);
        viewWidth = width;
        viewHeight = height;
    }

    /**
     * The null checks make a second call do nothing for the drawer and SurfaceTexture.
     */
    private void releaseResources() {
        if (drawer != null) {
            drawer.release();
            drawer = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.setOnFrameAvailableListener(null, null);
            surfaceTexture.release();
            surfaceTexture = null;
        }
        frameListener = null;
        drawRunnable = null;
    }

    @Override
    protected void f() {
        LogDispatcher.dispatch(TAG, "draw task on start");
        drawThread = new HandlerThread(this.TAG);
        drawThread.start();
        drawHandler = new DrawerHandler(this, drawThread.getLooper());
        drawer = new OesDrawer(true);
        textureId = drawer.createTexture();
        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setDefaultBufferSize(viewWidth, viewHeight);
        surfaceTexture.setOnFrameAvailableListener(frameListener);
        if (listener != null) {
            listener.onStarted();
        }
        m();
    }

    @Override
    protected void g() {
        LogDispatcher.dispatch(TAG, "draw task on stop");

        // make EGL context current on this thread to release resources below
        m();

        if (surfaceTexture != null) {
            surfaceTexture.setOnFrameAvailableListener(null);
        }

        releaseResources();

        if (listener != null) {
            listener.onStopped();
            this.listener = null;
        }

        GLES20.glFlush();

        this.drawHandler.removeMessages(VIDEO_FRAME);
        this.drawThread.quit();
    }

    @Override
    protected Object a(int what, int arg1, int arg2, Object object) {
        if (what == VIDEO_FRAME) {
            Runnable r = (Runnable) object;
            r.run();
        }

        return null;
    }

    @Override
    public void h() {
        a(-1);
        a(VIDEO_FRAME);
        this.removeAllSurfaces();
        a(new QuitRunnable(this));
    }

    /**
     * Lets QuitRunnable call the base class h() without going through this override.
     */
    void superH() {
        super.h();
    }

    /**
     * Listener for draw passes on an output
     */
    public interface DrawListener {

        /**
         * Called before drawing to this output
         */
        void onBeforeDraw();

        /**
         * Called when this output is skipped in a draw pass
         */
        void onAfterDraw();
    }

    /**
     * The TextureRender listener
     */
    public interface RendererListener {

        /**
         * Called when the TextureRenderer has successfully started
         */
        void onStarted();

        /**
         * Called when the TextureRenderer has been stopped or
         * encountered fatal error during run
         */
        void onStopped();

        /**
         * Called when the TextureRenderer encounters an error
         *
         * @param code error code
         * @param message error details
         */
        void onError(int code, String message);
    }
}
