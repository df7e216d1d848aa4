package com.evrebex.liblink.mark.view;

/**
 * Represents the mode enum which hosts the annotation view.
 */
public enum DisplayMode {
    /**
     * The mark view only handles PPT and IMAGE specially; every other value is treated the same as
     * the rest.
     */
    SCREEN, PPT, NORMAL, IMAGE, COURSEWARE, SINGLE_IMAGE, MULTI_IMAGE, FULLSCREEN_IMAGE,
}
