/*
 * Describes how a slide format names and locates its images: which of width and height it uses, a
 * file name per number, a prefix, a dimension key, a directory and an optional base path.
 */
package com.evrebex.liblink.slide;

public interface ImageFormat {

    int pickDimension(int w, int h);

    String getFileName(int n);

    String getPrefix();

    String getDimensionKey();

    String getDirectory();

    String getBasePath();

    void setBasePath(String path);
}
