/*
 * Turns touches on a local view into remote touch commands by mapping view coordinates into the
 * remote screen or page space, then handing them to a TouchCommandSender. Subclasses pick a
 * command code for each gesture phase and call sendEvent, sendScaledEvent or sendPointerEvent. The
 * display mode chooses how coordinates are scaled and which sender method receives them. For PPT
 * and image codes, lastPoint and upSent carry state across a gesture, so an up is sent at most
 * once per down and is clamped inside the page.
 */
package com.evrebex.liblink.mark;

import android.graphics.Point;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.evrebex.liblink.DisplayHelper;
import com.evrebex.liblink.manager.TouchCommandSender;
import com.evrebex.liblink.mark.view.DisplayMode;

public abstract class BaseMarkHandler {
    protected int pageWidth;
    protected int pageHeight;
    private Point lastPoint = new Point(0,0);
    /**
     * Set once an up code has been sent by sendPptPoint or sendImagePoint and cleared by the next
     * down code, so a repeated up is dropped.
     */
    private boolean upSent = false;
    protected TouchCommandSender sender;
    protected DisplayMode mode = DisplayMode.NORMAL;

    public BaseMarkHandler(int pageWidth, int pageHeight, DisplayMode mode) {
        this.sender = new TouchCommandSender();
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
        this.mode = mode;
    }

    public abstract void handleEvent(MotionEvent event, RectF rect);

    public abstract void handleEventWithPage(MotionEvent event, RectF rect, Integer partIndex);

    protected void sendEvent(byte m, MotionEvent event, RectF rect) {
        sendEventWithPage(m, event, rect, null);
    }

    protected void sendEventWithPage(byte m, MotionEvent event, RectF rect, Integer partIndex) {
        if(mode == DisplayMode.FULLSCREEN_IMAGE || mode == DisplayMode.MULTI_IMAGE || mode == DisplayMode.SINGLE_IMAGE) {
            sender.sendTouchInRect(m, event.getX(), event.getY(), rect);
            return;
        }
        float left = rect.left;
        float top = rect.top;
        // The longer screen side counts as width and the shorter as height, so the mapping holds
        // in either orientation.
        int screenW = DisplayHelper.screenWidth>DisplayHelper.screenHeight? DisplayHelper.screenWidth:DisplayHelper.screenHeight;
        int screenH = DisplayHelper.screenWidth<DisplayHelper.screenHeight? DisplayHelper.screenWidth:DisplayHelper.screenHeight;
        float scaleX = rect.width()/screenW;
        float scaleY = rect.height()/screenH;
        // The larger ratio wins. Example: a 960x600 rect on a 1920x1080 screen gives scaleX 0.5
        // and scaleY about 0.556, so scale is 0.556 and a touch 100 px right of rect.left maps to
        // x 180.
        float scale = scaleX>scaleY? scaleX: scaleY;
        int x = (int) ((event.getX() - left) / scale);
        int y = (int) ((event.getY() - top) / scale);
        if(mode == DisplayMode.SCREEN) {
            sender.sendTouchCoords(m, x, y);
        } else if(mode == DisplayMode.PPT) {
            sendPptPoint(m, x, y, partIndex);
        } else {
            sender.sendTouchScaledDefault(m, x, y, pageWidth, pageHeight);
        }
    }

    protected void sendScaledEvent(byte m, MotionEvent event, RectF rect) {
        sendScaledEventWithPage(m, event, rect, null);
    }

    protected void sendScaledEventWithPage(byte m, MotionEvent event, RectF rect, Integer partIndex) {
        int screenWidth = DisplayHelper.screenWidth>DisplayHelper.screenHeight? DisplayHelper.screenWidth:DisplayHelper.screenHeight;
        float left = rect.left;
        float top = rect.top;
        float scale = rect.width()/screenWidth;
        int x = (int) ((event.getX() - left) / scale);
        int y = (int) ((event.getY() - top) / scale);
        // Always routed through the image-code switch, so only codes -47, -46 and -45 send
        // anything from here.
        sendImagePoint(m, x, y, pageWidth, pageHeight, partIndex);
    }

    private void sendPptPoint(byte m, int x, int y, Integer partIndex) {
        switch (m) {
            case -31:
                // A down outside the page sends nothing, yet lastPoint and upSent are still reset,
                // so the later up is still sent once.
                if(isInsidePage(x, y)) {
                    sender.sendTouchOptionalExtra(m, x, y, pageWidth, pageHeight, partIndex);
                }
                this.lastPoint.set(x, y);
                this.upSent = false;
                break;
            case -30:
                sender.sendTouchScaledDefault(m, x, y, pageWidth, pageHeight);
                break;
            case -29:
                // The up is sent once per down and is pulled inside the page edges; with width
                // 800, x -5 becomes 1 and x 900 becomes 799.
                if(!this.upSent) {
                    x = clampPage(x, pageWidth);
                    y = clampPage(y, pageHeight);
                    sender.sendTouchScaledDefault((byte) -29, x, y, pageWidth, pageHeight);
                    this.upSent = true;
                }
            default:
                break;
        }
    }

    private void sendImagePoint(byte m, int x, int y, float pageWidth, float pageHeight, Integer partIndex) {
        switch (m) {
            case -47:
                if(isInsidePage(x, y)) {
                    sender.sendTouchOptionalExtra(m, x, y, (int)pageWidth, (int)pageHeight, partIndex);
                }
                this.lastPoint.set(x, y);
                this.upSent = false;
                break;
            case -46:
                sender.sendTouchScaledDefault(m, x, y, (int)pageWidth, (int)pageHeight);
                break;
            case -45:
                if(!this.upSent) {
                    x = clampPage(x, this.pageWidth);
                    y = clampPage(y, this.pageHeight);
                    sender.sendTouchScaledDefault(m, x, y, (int)pageWidth, (int)pageHeight);
                    this.upSent = true;
                }
            default:
                break;
        }

    }

    /**
     * Newer servers and single-image mode get the offset inside the rect, with the rect size and
     * flag 1. Older servers in PPT mode get the point scaled against the longer screen side, with
     * the page size and flag 0. Other older-server modes send the unscaled offset with the page
     * size and flag 1.
     */
    public void sendPointerEvent(byte m, MotionEvent event, RectF rect, boolean isLowServerVersion) {
        float x = event.getX() - rect.left;
        float y = event.getY() - rect.top;
        if (!isLowServerVersion || mode == DisplayMode.SINGLE_IMAGE) {
            sender.sendTouchScaledBoth(m, x, y, (int) rect.width(), (int) rect.height(), 1);
        } else if (mode == DisplayMode.PPT) {
            float scale = rect.width()/(DisplayHelper.screenWidth>DisplayHelper.screenHeight? DisplayHelper.screenWidth:DisplayHelper.screenHeight);
            x = (int) ((event.getX() - rect.left) / scale);
            y = (int) ((event.getY() - rect.top) / scale);
            sender.sendTouchScaledBoth(m, x, y, pageWidth, pageHeight, 0);

        } else {
            sender.sendTouchScaledBoth(m, x, y, pageWidth, pageHeight, 1);
        }
    }

    private boolean isInsidePage(float x, float y) {
        RectF pageRect = new RectF(0,0,pageWidth,pageHeight);
        return pageRect.contains(x,y);
    }

    /**
     * With width 1, an input of 0 first becomes 1 and then 0, because the second test also
     * matches.
     */
    private int clampPage(int x, int width) {
        if(x <= 0) {
            x = 1;
        }
        if(x >= width) {
            x = width - 1;
        }
        return x;
    }

}
