/*
 * Enumerates the four shape kinds: brush, selector, image, touch pad.
 */
package com.evrebex.liblink.view.shape;

public enum ShapeType {
    BRUSH,
    SELECTOR,
    IMAGE, TOUCH_PAD
}
