/*
 * Horizontal strip of six annotation image buttons that keeps at most one of them highlighted and
 * turns tool keys into ToolEvent posts on the default EventBus. Keys arrive two ways: from the bus
 * through onEventMainThread while the view is attached, and from callers through
 * handleToolSelection. Both paths go through dispatchTool, which posts events and then calls
 * selectButton to move the highlight. Clicks are not handled here: setButtonClickListener hands
 * every button to an outside listener, and each button carries its RemoteKey as its tag. When the
 * old-server flag is set, yellow, blue and undo get their _normal drawables and only raise an
 * upgrade toast.
 */
package com.evrebex.liblink.view.image;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evrebex.liblink.R;
import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.event.RemoteKey;
import com.evrebex.liblink.event.ToolEvent;
import com.evrebex.liblink.view.ToastHelper;

import de.greenrobot.event.EventBus;

public class AnnotationButtonGroup extends LinearLayout {

    private ImageButton laserPenButton;
    private ImageButton spotLightButton;
    private ImageButton redPenButton;
    private ImageButton yellowPenButton;
    private ImageButton bluePenButton;
    private ImageButton undoButton;

    /**
     * Collapsed width in pixels, read once from a dimension resource; collapse restores it after
     * expand widened the view to MATCH_PARENT.
     */
    private int annotationGroupWidth;

    private boolean expanded;

    /**
     * The one button currently highlighted, or null; selectButton is the only place that changes
     * it.
     */
    private ImageButton selectedButton;

    private Context context;

    /**
     * Undo presses counted across calls, with no time limit; only dispatchTool changes it,
     * resetting it to zero on the fifth press.
     */
    private int undoCount;
    public AnnotationButtonGroup(Context context) {
        this(context, null);
    }

    public AnnotationButtonGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnnotationButtonGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Gives the group RelativeLayout params of the collapsed width aligned to the parent's right,
     * so the right-align rule only works inside a RelativeLayout parent. findButtons must run
     * after inflate, because the buttons come from the inflated layout.
     */
    private void init(Context context) {
        this.context = context;
        inflate(context, R.layout.link_image_tool_annotation_btn_group_layout, this);
        setOrientation(HORIZONTAL);
        annotationGroupWidth = getResources().getDimensionPixelSize(R.dimen.link_image_viewer_tools_bar_annoticatino_icon_group_width);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(annotationGroupWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        setLayoutParams(layoutParams);
        findButtons();
    }

    private void findButtons() {
        laserPenButton = (ImageButton) findViewById(R.id.link_image_tool_laser_pen);
        spotLightButton = (ImageButton) findViewById(R.id.link_image_tool_spot_light);
        redPenButton = (ImageButton) findViewById(R.id.link_image_tool_anno_pen_red);
        yellowPenButton = (ImageButton) findViewById(R.id.link_image_tool_anno_pen_yellow);
        bluePenButton = (ImageButton) findViewById(R.id.link_image_tool_anno_pen_blue);
        undoButton = (ImageButton) findViewById(R.id.link_image_tool_anno_undo);

        laserPenButton.setTag(RemoteKey.LASER_PEN);
        spotLightButton.setTag(RemoteKey.SPOT_LIGHT);
        redPenButton.setTag(RemoteKey.PEN_RED);
        yellowPenButton.setTag(RemoteKey.PEN_YELLOW);
        bluePenButton.setTag(RemoteKey.PEN_BLUE);
        undoButton.setTag(RemoteKey.UNDO);
        // The flag is static on the application class and read only here, so a later change of the
        // flag does not swap these images.
        if (RemoteControlBaseApplication.sIsLowServerVersionLowerThan30D) {
            yellowPenButton.setImageResource(R.drawable.link_image_viewer_tool_pen_yellow_normal);
            bluePenButton.setImageResource(R.drawable.link_image_viewer_tool_pen_blue_normal);
            undoButton.setImageResource(R.drawable.link_image_viewer_tool_undo_normal);
        }
    }

    /**
     * Registering only while attached means keys are not delivered to a detached view and the bus
     * drops its reference; the unregister below balances each register.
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

    public void setButtonClickListener(OnClickListener clickListener) {
        laserPenButton.setOnClickListener(clickListener);
        spotLightButton.setOnClickListener(clickListener);
        redPenButton.setOnClickListener(clickListener);
        yellowPenButton.setOnClickListener(clickListener);
        bluePenButton.setOnClickListener(clickListener);
        undoButton.setOnClickListener(clickListener);
    }

    public void setUndoBtnLongClickListener(OnLongClickListener longClickListener) {
        undoButton.setOnLongClickListener(longClickListener);
    }

    public void setButtonsEnabledState(boolean isEnabled) {
        if (isEnabled) {
            laserPenButton.setAlpha(0.5f);
            spotLightButton.setAlpha(0.5f);
            redPenButton.setAlpha(0.5f);
            yellowPenButton.setAlpha(0.5f);
            bluePenButton.setAlpha(0.5f);
            undoButton.setAlpha(0.5f);
        } else {
            laserPenButton.setAlpha(1f);
            spotLightButton.setAlpha(1f);
            redPenButton.setAlpha(1f);
            yellowPenButton.setAlpha(1f);
            bluePenButton.setAlpha(1f);
            undoButton.setAlpha(1f);
        }
        laserPenButton.setEnabled(!isEnabled);
        spotLightButton.setEnabled(!isEnabled);
        redPenButton.setEnabled(!isEnabled);
        yellowPenButton.setEnabled(!isEnabled);
        bluePenButton.setEnabled(!isEnabled);
        undoButton.setEnabled(!isEnabled);
    }

    /**
     * collapse and expand only change the width and the expanded flag; they rely on layout params
     * already being set, which init does.
     */
    public void collapse() {
        expanded = false;
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = annotationGroupWidth;
        setLayoutParams(layoutParams);
    }

    public void expand() {
        expanded = true;
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = LayoutParams.MATCH_PARENT;
        setLayoutParams(layoutParams);
    }

    public void clearSelection() {
        selectButton((ImageButton) null, false);
    }

    /**
     * When isSelected is false the key is ignored and the highlight is cleared, posting HIDE if a
     * button was highlighted. When true the key goes to dispatchTool with isSelected true, so the
     * already highlighted button stays highlighted instead of toggling off.
     */
    public void handleToolSelection(boolean isSelected, RemoteKey key) {
        if (!isSelected) {
            selectButton((ImageButton) null, false);
        } else {
            dispatchTool(key, true);
        }
    }

    /**
     * EventBus calls this on the main thread for each posted RemoteKey; isSelected false makes a
     * repeat of the current tool key toggle its button off.
     */
    public void onEventMainThread(RemoteKey key) {
        dispatchTool(key, false);
    }

    private void dispatchTool(RemoteKey key, boolean isSelected) {
        switch (key) {
            case PEN_RED:
                selectButton(redPenButton, isSelected);
                break;
            case PEN_YELLOW:
                // isVersionTooLow shows the toast as a side effect, so on old servers yellow and
                // blue leave the highlight unchanged.
                if (!isVersionTooLow()) {
                    selectButton(yellowPenButton, isSelected);
                }
                break;
            case PEN_BLUE:
                if (!isVersionTooLow()) {
                    selectButton(bluePenButton, isSelected);
                }
                break;
            case UNDO:
                // every fifth undo requests a multiple undo
                if (isVersionTooLow()) {
                    break;
                }
                // Trace: presses one to four post nothing; at five the count goes back to 0 and
                // MULTIPLE_UNDO is posted. Undo never changes the highlight.
                undoCount++;
                if (undoCount >= 5) {
                    undoCount = 0;
                    EventBus.getDefault().post(ToolEvent.MULTIPLE_UNDO);
                }
                break;
            case LASER_PEN:
                // The tool event is posted before the highlight moves, so a HIDE from
                // selectButton, when this key toggles the laser off, follows the LASER_PEN post.
                EventBus.getDefault().post(ToolEvent.LASER_PEN);
                selectButton(laserPenButton, isSelected);
                break;
            case SPOT_LIGHT:
                EventBus.getDefault().post(ToolEvent.SPOT_LIGHT);
                selectButton(spotLightButton, isSelected);
                break;
            case CAMERA:
            case STOP_PRESENTATION:
            case CLEAR_ANNOTATION:
                // not used in AnnotationButtonGroup
                break;
            case RESET:
                // clearSelection posts a second HIDE if a button was highlighted.
                EventBus.getDefault().post(ToolEvent.HIDE);
                clearSelection();
                break;
            case ANNOTATION:
                EventBus.getDefault().post(ToolEvent.ANNOTATION);
                // Passing false means red becomes highlighted unless it already was, in which case
                // it is cleared and HIDE is posted.
                if (isSelected) {
                    selectButton(redPenButton, false);
                }
                break;
            case BACK_TO_MULTI:
                EventBus.getDefault().post(ToolEvent.BACK_TO_MULTI);
                break;
            case EXIT_PAINT:
                EventBus.getDefault().post(ToolEvent.EXIT_PAINT);
                break;
            case SHOW_MEDAL:
                selectButton((ImageButton) null, false);
                break;
            // Any key not listed above posts HIDE and leaves the highlight as it is.
            default:
                EventBus.getDefault().post(ToolEvent.HIDE);
                break;
        }
    }

    /**
     * Unhighlights the current button first. If button is null, or is the current one with
     * isSelected false, the highlight stays cleared and HIDE is posted; otherwise button becomes
     * the highlighted one. Trace: with red highlighted, selectButton(red, false) clears it and
     * posts HIDE, selectButton(red, true) keeps red, and selectButton(blue, false) moves the
     * highlight to blue. With nothing highlighted, a null button posts nothing.
     */
    private void selectButton(ImageButton button, boolean isSelected) {
        if (selectedButton != null) {
            selectedButton.setSelected(false);
            if ((button == selectedButton && !isSelected) || button == null) {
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

    public boolean isExpanded() {
        return expanded;
    }

    // shows an upgrade hint when the server version is too low for this tool
    private boolean isVersionTooLow() {
        if (RemoteControlBaseApplication.sIsLowServerVersionLowerThan30D) {
            ToastHelper.showToast(context.getApplicationContext(), context.getString(R.string.link_annocation_update_new_server_tip));
        }
        // Returns the same static flag that gated the toast, so callers skip the tool exactly when
        // the toast was shown.
        return RemoteControlBaseApplication.sIsLowServerVersionLowerThan30D;
    }

    /**
     * GONE, unlike INVISIBLE, also frees the space the group takes up in layout.
     */
    public void setShown(boolean isShown) {
        setVisibility(isShown ? VISIBLE : GONE);
    }
}
