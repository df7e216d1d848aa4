/*
 * Image naming for slide decks. pickDimension returns the width, and numbers become four-digit
 * zero-padded JPEG names, so 7 gives "0007.jpg". The dimension key is "height=", and no base path
 * is kept.
 */
package com.evrebex.liblink.slide;

import com.evrebex.liblink.util.PathConfig;

public class PptFormat implements ImageFormat {

    @Override
    public int pickDimension(int w, int h) {
        return w;
    }

    @Override
    public String getFileName(int n) {
        return String.format("%04d.jpg", n);
    }

    @Override
    public String getPrefix() {
        return "seewolinkppt";
    }

    @Override
    public String getDimensionKey() {
        return "height=";
    }

    @Override
    public String getDirectory() {
        return PathConfig.PPT_DIR;
    }

    @Override
    public String getBasePath() {
        return null;
    }

    @Override
    public void setBasePath(String basePath) {
    }
}
