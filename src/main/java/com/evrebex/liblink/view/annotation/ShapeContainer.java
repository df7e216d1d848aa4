/*
 * Contract for something that holds shapes, letting callers clear them or fetch the full list.
 */
package com.evrebex.liblink.view.annotation;

import com.evrebex.liblink.view.shape.Shape;

import java.util.List;

public interface ShapeContainer {
    void clearShapes ();
    public List<Shape> getAllShapes();
}
