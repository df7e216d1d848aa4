package com.evrebex.liblink.manager;

/**
 * Look of the floating tool bars: the colour of their top bar grip.
 */
public class Style {
    public final int gripColor;

    public Style(int gripColor) {
        this.gripColor = gripColor;
    }
}
