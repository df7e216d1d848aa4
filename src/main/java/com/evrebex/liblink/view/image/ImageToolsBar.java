/*
 * Builds a right-aligned horizontal bar of six tool buttons, each tagged with the RemoteKey it
 * stands for, and keeps track of which tool is currently selected. Remote keys arrive through
 * EventBus while the bar is attached, or through updateToolSelection. handleTool maps each key to
 * a ToolEvent post and a call to selectButton, which toggles or holds the selection and posts HIDE
 * when a selection is cleared. The bar can widen to full width and back, and it reports where the
 * en button sits on screen, with runWhenLaidOut notifying callers once that button's position
 * changes.
 */
package com.evrebex.liblink.view.image;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evrebex.liblink.R;
import com.evrebex.liblink.event.PooledEvent;
import com.evrebex.liblink.event.RemoteKey;
import com.evrebex.liblink.event.ToolEvent;

import de.greenrobot.event.EventBus;

public class ImageToolsBar extends LinearLayout {


    /**
     * Last en-button rect reported to a runWhenLaidOut callback; ToolsBarLayoutListener compares
     * against it and replaces it, so a callback fires only when the rect differs.
     */
    Rect lastEnRect = new Rect();
    ImageButton enButton;
    private ImageButton rotateButton;
    private ImageButton annotationButton;
    private ImageButton laserButton;
    private ImageButton spotlightButton;
    private ImageButton medalButton;
    /**
     * The button currently shown as selected, or null; hasSelection and selectButton rely on at
     * most one button being selected at a time.
     */
    private ImageButton selectedButton;
    /**
     * True while the bar spans the full width; getEnDrawableRect then shifts the reported rect up
     * by the status bar height.
     */
    private boolean expanded;
    private int barWidth;

    public ImageToolsBar(final Context context) {
        this(context, null);
    }

    public ImageToolsBar(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageToolsBar(final Context context, final AttributeSet attrs,
                         final int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(final Context context) {
        inflate(context, R.layout.link_image_tool_icon_button_group_layout, this);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.RIGHT);
        barWidth = getResources().getDimensionPixelSize(R.dimen.link_image_viewer_tools_bar_icon_group_width);
        // The fixed icon-group width is used for the collapsed state, and -1 (MATCH_PARENT) fills
        // the parent's height.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(barWidth, -1);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        setLayoutParams(layoutParams);
        bindButtons();
    }

    private void bindButtons() {
        enButton = (ImageButton) findViewById(R.id.link_image_tool_en);
        rotateButton = (ImageButton) findViewById(R.id.link_image_tool_rotate);
        annotationButton = (ImageButton) findViewById(R.id.link_image_tool_anno_pen);
        laserButton = (ImageButton) findViewById(R.id.link_image_tool_laser_pen);
        spotlightButton = (ImageButton) findViewById(R.id.link_image_tool_spot_light);
        medalButton = (ImageButton) findViewById(R.id.link_image_tool_medal);
        // A click listener can read these tags to tell which tool was pressed, since all six
        // buttons share one listener.
        enButton.setTag(RemoteKey.INSERT_INTO_EN);
        rotateButton.setTag(RemoteKey.ROTATION);
        annotationButton.setTag(RemoteKey.ANNOTATION);
        laserButton.setTag(RemoteKey.LASER_PEN);
        medalButton.setTag(RemoteKey.SHOW_MEDAL);
        spotlightButton.setTag(RemoteKey.SPOT_LIGHT);
    }

    /**
     * Registering only while attached means remote-key and pooled events reach the
     * onEventMainThread handlers only while the bar is on screen.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    public void setOnButtonClickListener(final OnClickListener listener) {
        enButton.setOnClickListener(listener);
        rotateButton.setOnClickListener(listener);
        laserButton.setOnClickListener(listener);
        annotationButton.setOnClickListener(listener);
        spotlightButton.setOnClickListener(listener);
        medalButton.setOnClickListener(listener);
    }

    /**
     * Dimming halves every button's alpha and disables it; undimming restores full alpha and
     * enables them again.
     */
    public void setButtonsDimmed(final boolean dimmed) {
        if (dimmed) {
            enButton.setAlpha(0.5f);
            rotateButton.setAlpha(0.5f);
            laserButton.setAlpha(0.5f);
            annotationButton.setAlpha(0.5f);
            spotlightButton.setAlpha(0.5f);
            medalButton.setAlpha(0.5f);
        } else {
            enButton.setAlpha(1.f);
            rotateButton.setAlpha(1.f);
            laserButton.setAlpha(1.f);
            annotationButton.setAlpha(1.f);
            spotlightButton.setAlpha(1.f);
            medalButton.setAlpha(1.f);
        }
        enButton.setEnabled(!dimmed);
        rotateButton.setEnabled(!dimmed);
        laserButton.setEnabled(!dimmed);
        annotationButton.setEnabled(!dimmed);
        spotlightButton.setEnabled(!dimmed);
        medalButton.setEnabled(!dimmed);
    }

    /**
     * The listener is added to the en button's tree observer, so the runnable fires on a later
     * layout pass in which the button has a width and its visible rect differs from the last one
     * reported.
     */
    public void runWhenLaidOut(final Runnable runnable) {
        final Rect enRect = new Rect();
        ViewTreeObserver viewTreeObserver = enButton.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ToolsBarLayoutListener(this, enRect, runnable));
    }

    public Rect getEnDrawableRect() {
        Rect enRect = new Rect();
        enButton.getGlobalVisibleRect(enRect);
        // Example: a global top of 300 with a 72px status bar yields a top of 228.
        if (expanded) {// 如果expanded，那么最后的值需要减去状态栏高度
            int statusBarHeight = getStatusBarHeight();
            enRect.top -= statusBarHeight;
            enRect.bottom -= statusBarHeight;
        }
        return enRect;
    }

    public void collapse() {
        expanded = false;
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = barWidth;
        setLayoutParams(layoutParams);
    }

    public void expand() {
        expanded = true;
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // -1 is MATCH_PARENT, so the bar stretches across its parent; collapse restores the fixed
        // icon-group width.
        layoutParams.width = -1;
        setLayoutParams(layoutParams);
    }

    public void setLaserPenHidden(final boolean hidden) {
        if (hidden) {
            laserButton.setVisibility(GONE);
        } else {
            laserButton.setVisibility(VISIBLE);
        }
    }

    public void setSpotlightHidden(final boolean hidden) {
        if (hidden) {
            spotlightButton.setVisibility(GONE);
        } else {
            spotlightButton.setVisibility(VISIBLE);
        }
    }

    public void setEnButtonHidden(final boolean hidden) {
        if (hidden) {
            enButton.setVisibility(GONE);
        } else {
            enButton.setVisibility(VISIBLE);
        }
    }

    public void setRotateHidden(final boolean hidden) {
        if (hidden) {
            rotateButton.setVisibility(GONE);
        } else {
            rotateButton.setVisibility(VISIBLE);
        }
    }

    public void setAnnotationHidden(final boolean hidden) {
        if (hidden) {
            annotationButton.setVisibility(GONE);
        } else {
            annotationButton.setVisibility(VISIBLE);
        }
        // A layout pass is requested explicitly so the remaining buttons are rearranged at once
        // after a visibility change.
        annotationButton.requestLayout();
    }

    public boolean hasSelection() {
        return selectedButton != null;
    }

    public void clearSelection() {
        selectButton(null, false);
    }

    /**
     * With no selection the current button is cleared, posting HIDE if one was selected; otherwise
     * the key is handled just like one received from EventBus.
     */
    public void updateToolSelection(final boolean hasSelection,
                                    final RemoteKey key) {
        if (!hasSelection) {
            selectButton(null, false);
        } else {
            handleTool(key);
        }
    }

    /**
     * EventBus calls this on the main thread for each posted RemoteKey while the bar is
     * registered.
     */
    public void onEventMainThread(final RemoteKey key) {
        handleTool(key);
    }

    /**
     * A pooled event whose arg2 is 0 forces the medal button into the selected state without
     * toggling it.
     */
    public void onEventMainThread(final PooledEvent event) {
        if (event.arg2 == 0) {
            selectButton(medalButton, true);
        }
    }

    /**
     * 根据指令执行不同的操作
     */
    private void handleTool(final RemoteKey key) {
        switch (key) {
            // RESET posts HIDE, and clearSelection posts HIDE again if a button was selected.
            case RESET:
                EventBus.getDefault().post(ToolEvent.HIDE);
                clearSelection();
                break;
            case PEN_RED:
            case PEN_YELLOW:
            case PEN_BLUE:
                // The pen colours fall through into UNDO after posting HIDE, so all four keep the
                // annotation button selected; UNDO alone posts nothing.
                EventBus.getDefault().post(ToolEvent.HIDE);
            case UNDO:
                selectButton(annotationButton, true);
                break;
            case ANNOTATION:
                EventBus.getDefault().post(ToolEvent.HIDE);
                selectButton(annotationButton, false);
                break;
            case CLEAR_ANNOTATION:
            // These keys change neither the selection nor the tool state.
            case STOP_PRESENTATION:
                break;
            case SPOT_LIGHT:
                // The tool event is posted before toggling, so pressing spotlight while it is
                // already selected posts SPOT_LIGHT and then HIDE from selectButton.
                EventBus.getDefault().post(ToolEvent.SPOT_LIGHT);
                selectButton(spotlightButton, false);
                break;
            case CAMERA:
                break;
            case LASER_PEN:
                EventBus.getDefault().post(ToolEvent.LASER_PEN);
                selectButton(laserButton, false);
                break;
            case SHOW_MEDAL:
                EventBus.getDefault().post(ToolEvent.HIDE);
                selectButton(medalButton, false);
                break;
            default:
                EventBus.getDefault().post(ToolEvent.HIDE);
                break;
        }
    }

    /**
     * With alwaysSelected false, choosing the already-selected button toggles it off; with true,
     * it stays selected. Passing null clears the selection.
     */
    private void selectButton(final ImageButton button,
                              final boolean alwaysSelected) {
        if (selectedButton != null) {
            selectedButton.setSelected(false);
            // && binds before ||: with laser selected, selectButton(laser, false) clears it and
            // posts HIDE; selectButton(annotation, false) moves the selection; selectButton(null,
            // ...) with nothing selected only leaves the field null and posts nothing.
            if (button == selectedButton && !alwaysSelected || button == null) {
                selectedButton = null;
                EventBus.getDefault().post(ToolEvent.HIDE);
                return;
            }
        }
        selectedButton = button;
        if (selectedButton != null) {
            selectedButton.setSelected(true);
        }
    }

    private int getStatusBarHeight() {
        int result = 0;
        // The status bar height is looked up as the platform dimen resource; if it is not found
        // the result stays 0 and the rect is not shifted.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


}
