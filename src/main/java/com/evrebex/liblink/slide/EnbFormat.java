/*
 * Image naming for one slide format. pickDimension returns the height, and file numbers become
 * unpadded PNG names, so 7 gives "7.png". Files live under PathConfig.EN5_DIR, and the base path
 * is stored as set.
 */
package com.evrebex.liblink.slide;

import com.evrebex.liblink.util.PathConfig;

public class EnbFormat implements ImageFormat {

    private String basePath;

    @Override
    public int pickDimension(int w, int h) {
        return h;
    }

    @Override
    public String getFileName(int n) {
        return String.format("%d.png", n);
    }

    @Override
    public String getPrefix() {
        return "seewolinkenb";
    }

    @Override
    public String getDimensionKey() {
        return "height";
    }

    @Override
    public String getDirectory() {
        return PathConfig.EN5_DIR;
    }

    @Override
    public String getBasePath() {
        return basePath;
    }

    @Override
    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }
}
