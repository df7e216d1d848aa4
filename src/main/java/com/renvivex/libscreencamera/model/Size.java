package com.renvivex.libscreencamera.model;

/**
 * Wrapper class for holding width and height of a frame.
 */
public class Size {
    /**
     * Fields are public and mutable, so a Size handed to another object can still be changed by
     * its holder.
     */
    public int width;
    public int height;

    /**
     * Construct a new size with the given parameters.
     * @param width width of the Size.
     * @param height height of the Size.
     */
    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
