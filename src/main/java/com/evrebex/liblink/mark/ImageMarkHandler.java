/*
 * Sends annotation strokes for PPT, courseware, image and screen modes, choosing per mode which
 * remote command codes and which coordinate mapping to use. setMode fills the down, move and up
 * codes used by the image-touch path, while the PPT, normal and screen paths use fixed codes.
 * Every path follows the same gesture rule: a down starts a stroke, and moves are sent until the
 * first ACTION_UP or primary-pointer ACTION_POINTER_UP sends an up. After that, upSent2 blocks any
 * further up or move.
 */
package com.evrebex.liblink.mark;

import android.graphics.RectF;
import android.view.MotionEvent;

import com.evrebex.liblink.DisplayHelper;
import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.mark.view.DisplayMode;

public class ImageMarkHandler extends BaseMarkHandler {
    /**
     * Read only by handleImageTouch and filled by setMode.
     */
    private byte downCode;
    private byte moveCode;
    private byte upCode;
    /**
     * Per-gesture flag shared by all four event paths: false after a down, true once an up has
     * been sent.
     */
    private boolean upSent2;

    public ImageMarkHandler(int pageWidth, int pageHeight, DisplayMode mode) {
        super(pageWidth, pageHeight, mode);
        setMode(mode);
    }

    public void setMode(DisplayMode mode) {
        this.mode = mode;
        // NORMAL, COURSEWARE and SCREEN have no case, so switching to them leaves the previous
        // codes in place; their paths use fixed codes instead of these fields.
        switch (mode) {
            case PPT:
                downCode = -31;
                moveCode = -30;
                upCode = -29;
                break;
            case IMAGE:
                downCode = -47;
                moveCode = -46;
                upCode = -45;
                break;
            case SINGLE_IMAGE:
                // 旧服务适配：强制使用image模式的 code
                if(RemoteControlBaseApplication.sIsLowServerVersion) {
                    useImageCodes();
                } else {
                    downCode = -12;
                    moveCode = -11;
                    upCode = -10;
                }
                break;
            case MULTI_IMAGE:
                downCode = -15;
                moveCode = -14;
                upCode = -13;
                break;
            case FULLSCREEN_IMAGE:
                // 旧服务适配：强制使用image模式的 code
                if(RemoteControlBaseApplication.sIsLowServerVersion) {
                    useImageCodes();
                } else {
                    downCode = -9;
                    moveCode = -8;
                    upCode = -7;
                }
                break;
        }
    }

    private void useImageCodes() {
        downCode = -47;
        moveCode = -46;
        upCode = -45;
    }

    @Override
    public void handleEvent(MotionEvent event, RectF rect) {
        handleEventWithPage(event, rect, null);
    }

    @Override
    public void handleEventWithPage(MotionEvent event, RectF rect, Integer part) {
        // A switch on a null enum throws NullPointerException, so a null mode is filtered out
        // first.
        if (mode == null) return;
        switch (mode) {
            case PPT:
                handlePptEvent(event, rect, part);
                break;
            case NORMAL:
            // NORMAL and COURSEWARE share the width-scaled image path with fixed codes, and only
            // the down carries the part index.
            case COURSEWARE:
                handleImageEvent(event, rect, part);
                break;
            case IMAGE:
            case SINGLE_IMAGE:
            case MULTI_IMAGE:
            case FULLSCREEN_IMAGE:
                // The image modes send the codes chosen by setMode and drop the part index.
                handleImageTouch(event, rect);
                break;
            case SCREEN:
                handleScreenEvent(event, rect);
                break;
        }
    }

    private void handleScreenEvent(MotionEvent event, RectF displayRect) {
        // Uses screenWidth as it is, not the longer side. Example: a 540-wide rect on a 1080-wide
        // screen gives scale 0.5, so a touch 100 px from the rect's left maps to x 200.
        final float scale = (displayRect.right - displayRect.left) / (float) DisplayHelper.screenWidth;
        final float x = (event.getX() - displayRect.left) / scale;
        final float y = (event.getY() - displayRect.top) / scale;
        // getAction() is not masked, so ACTION_POINTER_UP matches only when the pointer at index 0
        // lifts; for other pointers the index bits change the value and no case matches.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.upSent2 = false;
                this.sender.sendTouchAt((byte) -47, x, y);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting the first finger ends the stroke, so the other finger's later ACTION_UP
                // is ignored.
                if (event.getActionIndex() == 0 && !this.upSent2) {
                    this.upSent2 = true;
                    this.sender.sendTouchAt((byte) -45, x, y);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!this.upSent2) {
                    this.sender.sendTouchAtDefault((byte) -46, x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!this.upSent2) {
                    this.sender.sendTouchAt((byte) -45, x, y);
                    this.upSent2 = true;
                }
                break;
        }
    }

    /**
     * Goes through sendEvent, so SINGLE_IMAGE, MULTI_IMAGE and FULLSCREEN_IMAGE pass the raw
     * coordinates and rect to sendTouchInRect, while IMAGE takes the scaled default path.
     */
    private void handleImageTouch(MotionEvent event, RectF rect) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.upSent2 = false;
                sendEvent(downCode, event, rect);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (event.getActionIndex() == 0 && !this.upSent2) {
                    this.upSent2 = true;
                    sendEvent(upCode, event, rect);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!this.upSent2) {
                    sendEvent(moveCode, event, rect);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!this.upSent2) {
                    sendEvent(upCode, event, rect);
                    this.upSent2 = true;
                }
                break;
        }
    }

    private void handlePptEvent(MotionEvent event, RectF rect, Integer index) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                this.upSent2 = false;
                // Only the down carries the part index; move and up go through sendEvent with no
                // part.
                sendEventWithPage((byte)-31, event, rect, index);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (event.getActionIndex() == 0 && !this.upSent2) {
                    this.upSent2 = true;
                    sendEvent((byte) -29, event, rect);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!this.upSent2) {
                    sendEvent((byte)-30, event, rect);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!this.upSent2) {
                    sendEvent((byte)-29, event, rect);
                    this.upSent2 = true;
                }
                break;
        }
    }
    private void handleImageEvent(MotionEvent event, RectF rect, Integer part) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                this.upSent2 = false;
                sendScaledEventWithPage((byte)-47, event, rect, part);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (event.getActionIndex() == 0 && !this.upSent2) {
                    this.upSent2 = true;
                    sendScaledEvent((byte) -45, event, rect);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!this.upSent2) {
                    sendScaledEvent((byte)-46, event, rect);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!this.upSent2) {
                    sendScaledEvent((byte)-45, event, rect);
                    this.upSent2 = true;
                }
                break;
        }
    }
}
