/*
 * A recorded stroke point; pressure defaults to 1 when unset.
 */
package com.evrebex.liblink.view.shape;

import java.io.Serializable;

public class ShapePoint implements Serializable, Cloneable {
    public float posX;
    public float posY;
    public float pressure = 1.0f;
}
