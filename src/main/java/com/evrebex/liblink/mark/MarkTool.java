/*
 * Lists the marking tools that MarkController.setTool can switch between.
 */
package com.evrebex.liblink.mark;

public enum MarkTool {
    SPOTLIGHT,MAGNIFY,LASERPEN,ANNOTATION,NONE,SINGLE_IMAGE,MULTI_IMAGE,FULLSCREEN_IMAGE,PPT_IMAGE
}
