package com.renvivex.libscreencamera.model;

import android.view.Surface;

import com.renvivex.libscreencamera.pipeline.TextureRenderer;

/**
 * Wrapper class that holds the attributes of an output surface of the renderer, such as
 * rotation, mirror state, the surface itself and its draw listener.
 */
public class RecordState {
    /**
     * Owned by this state: replacing it through setSurface releases the old one.
     */
    private Surface surface;
    /**
     * Degrees; ScreenRecorder always sets 0.
     */
    private int rotation;
    private boolean mirrored;
    private TextureRenderer.DrawListener callbacks;

    /**
     * Returns the draw listener of this output.
     * @return draw listener
     */
    public TextureRenderer.DrawListener getCallbacks() {
        return callbacks;
    }

    /**
     * Set the draw listener of this output.
     * @param callbacks draw listener.
     */
    public void setCallbacks(TextureRenderer.DrawListener callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Returns the output surface.
     * @return the surface.
     */
    public Surface getSurface() {
        return surface;
    }

    /**
     * Set the output surface, releasing the previous one.
     * @param surface surface consuming the rendered frames.
     */
    public void setSurface(Surface surface) {
        // Releasing the previous surface means callers must not keep using a surface once they
        // have replaced it here.
        if(this.surface != null) {
            this.surface.release();
        }
        // Passing null releases the current surface and leaves none attached.
        this.surface = surface;
    }

    /**
     * Returns rotation in degrees.
     * @return rotation in degrees.
     */
    public int getRotation() {
        return rotation;
    }

    /**
     * Set rotation in degrees.
     * @param rotation degrees to rotate
     */
    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /**
     * Returns if the frame is mirrored horizontally.
     * @return state of mirror
     */
    public boolean isMirrored() {
        return mirrored;
    }

    /**
     * Set if the frame is mirrored horizontally.
     * @param mirrored state of mirror
     */
    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }
}
