/*
 * Routes touch events from a marking view to one active handler chosen by setTool. A single
 * ImageMarkHandler is reused across annotation, PPT and image tools, with its mode changed in
 * place. Spotlight and laser-pen handlers are built on first use and then kept. Events are dropped
 * until setTool picks a tool with a handler, and again after MAGNIFY or NONE.
 */
package com.evrebex.liblink.mark;

import android.content.Context;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.mark.view.DisplayMode;

public class MarkController {

    private Context context;
    private int viewWidth;
    private int viewHeight;
    /**
     * Handlers receive this mode when they are built; the image-related tools overwrite it, but
     * SPOTLIGHT and LASERPEN do not.
     */
    private DisplayMode tool;

    private BaseMarkHandler spotlight;
    private BaseMarkHandler laserPen;
    private ImageMarkHandler imageMark;

    private BaseMarkHandler current = null;

    public MarkController(Context context, int viewWidth, int viewHeight, DisplayMode mode) {
        this.context = context;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.tool = mode;

        this.imageMark = new ImageMarkHandler(this.viewWidth, this.viewHeight, this.tool);
        this.current = null;
    }

    public void setTool(MarkTool tool) {

        // tool must not be null, since a switch on a null enum throws NullPointerException.
        switch (tool) {
            case ANNOTATION:
                this.tool = DisplayMode.COURSEWARE;
                if(imageMark == null) {
                    imageMark = new ImageMarkHandler(this.viewWidth,this.viewHeight,this.tool);
                }else {
                    imageMark.setMode(this.tool);
                }
                current = imageMark;
                break;
            case PPT_IMAGE:
                this.tool = DisplayMode.PPT;
                if(imageMark == null) {
                    imageMark = new ImageMarkHandler(this.viewWidth,this.viewHeight,this.tool);
                }else {
                    imageMark.setMode(this.tool);
                }
                current = imageMark;
                break;
            case SPOTLIGHT:
                if(spotlight == null) {
                    // The spotlight kind is fixed by the flag at first use; later flag changes do
                    // not replace the cached handler.
                    if(RemoteControlBaseApplication.sIsLowServerVersion) {
                        spotlight = new MoveTouchHandler(viewWidth,viewHeight,this.tool);
                    } else {
                        spotlight = new SpotlightMarkHandler(viewWidth,viewHeight,this.tool);
                    }
                }
                current = spotlight;
                break;
            case LASERPEN:
                if(laserPen == null) {
                    // The laser pen takes this.tool as it stands now and keeps it, because later
                    // setTool calls never update its mode.
                    laserPen = new LaserPenMarkHandler(this.viewWidth,this.viewHeight,this.tool);
                }
                current = laserPen;
                break;
            case MAGNIFY:
                current = null;
                break;
            case SINGLE_IMAGE:
                this.tool = DisplayMode.SINGLE_IMAGE;
                if(imageMark == null) {
                    imageMark = new ImageMarkHandler(this.viewWidth, this.viewHeight, this.tool);
                } else {
                    imageMark.setMode(this.tool);
                }
                current = imageMark;
                break;
            case MULTI_IMAGE:
                this.tool = DisplayMode.MULTI_IMAGE;
                if(imageMark == null) {
                    imageMark = new ImageMarkHandler(this.viewWidth, this.viewHeight, this.tool);
                } else {
                    imageMark.setMode(this.tool);
                }
                current = imageMark;
                break;
            case FULLSCREEN_IMAGE:
                this.tool = DisplayMode.FULLSCREEN_IMAGE;
                if (imageMark == null) {
                    imageMark = new ImageMarkHandler(this.viewWidth, this.viewHeight, this.tool);
                } else {
                    imageMark.setMode(this.tool);
                }
                current = imageMark;
                break;
            default:
                current = null;
                break;
        }
    }

    public void handleEvent(MotionEvent event, RectF rect) {
        if(current != null) {
            current.handleEvent(event, rect);
        }
    }

    /**
     * partIndex is boxed to Integer, so handlers always get a non-null part here, unlike
     * ImageMarkHandler.handleEvent, which passes null.
     */
    public void handleEventWithPage(MotionEvent event, RectF rect, int partIndex) {
        if(current != null) {
            current.handleEventWithPage(event, rect, partIndex);
        }
    }
}
