/*
 * Base for freehand stroke shapes. It holds the color, the stroke width and a random UUID, and the
 * UUID alone decides equals and hashCode. It also builds the shared round-capped Paint.
 * beginStroke seeds the current and last position and pressure, which subclasses then advance;
 * continueStroke and finishStroke return null here and are meant to be overridden. Transient
 * fields are not serialized, and the constructor does not run on deserialization, so paint is null
 * afterwards.
 */
package com.evrebex.liblink.view.shape;

import android.graphics.Paint;
import android.graphics.Rect;

import java.io.Serializable;
import java.util.UUID;

public abstract class AbstractShape implements Shape, Serializable {
    private final String shapeName = "AbstractShape";
    protected float strokeWidth;
    protected int color;
    protected String uuid;
    protected transient boolean ready = false;
    protected transient float currentX;
    protected transient float currentY;
    protected transient float currentPressure;
    protected transient float lastX;
    protected transient float lastY;
    protected transient float lastPressure;
    protected transient Paint paint;
    protected boolean disabled = false;

    public AbstractShape(int color, float strokeWidth) {
        this.color = color;
        this.strokeWidth = strokeWidth;
        this.uuid = UUID.randomUUID().toString();
        // initPaint can be overridden and runs from this constructor, so a subclass override
        // executes before that subclass's own field initializers.
        initPaint();
    }

    protected void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(color);
    }

    public String getUuid() {
        return uuid;
    }

    public void beginStroke(float x, float y, float pressure) {
        currentX = x;
        lastX = x;
        currentY = y;
        lastY = y;
        currentPressure = pressure;
        lastPressure = pressure;
    }

    public Rect continueStroke(float x, float y, float pressure) {
        return null;
    }

    public Rect finishStroke(float x, float y, float pressure) {
        return null;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        // Kept in step with the field because drawing reads the width from paint, not from
        // strokeWidth.
        paint.setStrokeWidth(this.strokeWidth);
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof AbstractShape) {
            // Two shapes are equal only when their UUID strings match, whatever their points or
            // color.
            result = uuid.equals(((AbstractShape) o).getUuid());
        }
        return result;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }
}
