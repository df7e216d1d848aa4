/*
 * Base for touch-handling modes; it keeps the paint host and shape container given to the
 * constructor for subclasses to use.
 */
package com.evrebex.liblink.view.status;

import com.evrebex.liblink.view.annotation.PaintHost;
import com.evrebex.liblink.view.annotation.ShapeContainer;

public abstract class AbstractStatus implements Status {
    private final String statusName = "AbstractStatus";
    protected PaintHost paintView;
    protected ShapeContainer shapeStore;

    public AbstractStatus(PaintHost paintHost, ShapeContainer shapeContainer) {
        paintView = paintHost;
        shapeStore = shapeContainer;
    }
}
