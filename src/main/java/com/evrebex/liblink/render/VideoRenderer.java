/*
 * Draws video frames on a GLSurfaceView through a decoder obtained for a path, and keeps an
 * optional MatrixView aligned with the decoder's vertices. The decoder surface is created when the
 * GL surface appears. It is recreated on non-zero size changes and, once the surface exists,
 * whenever setSize gives new video dimensions. Each frame compares the vertices with the last ones
 * seen. Only on a change does it push a new matrix, computed against the vertices captured when
 * the target was set.
 */
package com.evrebex.liblink.render;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.evrebex.liblink.jni.H264JNI;

import java.util.Arrays;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VideoRenderer implements GLSurfaceView.Renderer {

    /**
     * Only the four-argument constructor assigns this, and every GL callback uses it, as does
     * setSize once the surface exists.
     */
    private H264JNI decoder;

    private GLSurfaceView glView;

    /**
     * Vertices captured when setTarget first ran; the reference for every later matrix.
     */
    private float[] baseMatrix;

    private MatrixView target;

    private float[] lastMatrix;

    private int width;

    private int height;

    private boolean surfaceReady;

    public VideoRenderer(GLSurfaceView glSurfaceView) {
        this.glView = glSurfaceView;
    }

    public VideoRenderer(GLSurfaceView glSurfaceView, int width, int height, String path) {
        this(glSurfaceView);
        setSize(width, height);
        decoder = H264JNI.getInstance(path);
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        // Before the surface exists, the size is only stored for onSurfaceCreated.
        if (this.surfaceReady && this.glView != null) {
            decoder.createSurface(this.glView.getWidth(), this.glView.getHeight(), width, height);
        }
    }

    public void setTarget(MatrixView target) {
        // Only the first call takes effect; later targets are ignored.
        if (baseMatrix == null) {
            baseMatrix = decoder.getVertices();
            this.target = target;
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        decoder.renderFrame();
        float[] matrix = decoder.getVertices();
        // Arrays.equals treats a null lastMatrix as different, so the first frame that has
        // vertices updates the target.
        if (target != null && !Arrays.equals(matrix, this.lastMatrix)) {
            this.target.setImageMatrix(H264JNI.computeMatrix(baseMatrix, decoder.getVertices(), target));
            this.lastMatrix = matrix;
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        if (width != 0 && height != 0) {
            // Uses the view's size and the stored video size; the callback's own values only set
            // the viewport.
            decoder.createSurface(this.glView.getWidth(), this.glView.getHeight(), this.width, this.height);
            GLES20.glViewport(0, 0, width, height);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        this.surfaceReady = true;
        decoder.createSurface(this.glView.getWidth(), this.glView.getHeight(), this.width, this.height);
    }
}
