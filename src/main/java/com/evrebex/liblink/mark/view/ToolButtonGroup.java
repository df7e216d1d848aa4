/*
 * A horizontal row of annotation tool buttons, each tagged with a PresentationCommand. The host's
 * click listener posts those tags on EventBus, and this group, registered while attached, receives
 * every PresentationCommand, posts matching ToolEvents and keeps at most one button selected. Its
 * width switches between a fixed bar width and the full parent width. When the lower-than-30D
 * server flag is set, the yellow pen, blue pen and undo buttons get fixed icons, and their
 * commands only show a toast asking for a server update.
 */
package com.evrebex.liblink.mark.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evrebex.liblink.R;
import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.event.PresentationCommand;
import com.evrebex.liblink.event.ToolEvent;
import com.evrebex.liblink.view.ToastHelper;

import de.greenrobot.event.EventBus;

public class ToolButtonGroup extends LinearLayout {
    /**
     * The one button shown as selected, or null when none is.
     */
    private ImageButton selectedButton;
    private ImageButton laserPenButton;
    private ImageButton spotLightButton;
    private ImageButton redPenButton;
    private ImageButton yellowPenButton;
    private ImageButton bluePenButton;
    private ImageButton undoButton;
    private ImageButton medalButton;
    private boolean expanded;
    /**
     * The width used when collapsed, read from a dimension resource.
     */
    private int barWidth;
    /**
     * Counts undos since the last MULTIPLE_UNDO. It goes back to 0 when it reaches 5.
     */
    private int undoCount;
    private Context context;

    public ToolButtonGroup(Context context) {
        this(context, null);
    }

    public ToolButtonGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToolButtonGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initLayout(context);
    }

    private void initLayout(Context context) {
        this.context = context;
        inflate(context, R.layout.link_annotation_tools_button_views_layout, this);
        // 0 means horizontal.
        this.setOrientation(0);
        this.barWidth = this.getResources().getDimensionPixelSize(R.dimen.link_image_viewer_tools_bar_annoticatino_icon_group_width);
        // RelativeLayout parameters, because AnnotationToolsView adds this group to a
        // RelativeLayout bottom bar, aligned to its right edge.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(this.barWidth, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        this.setLayoutParams(params);
        this.initButtons();
    }

    private void initButtons() {
        this.laserPenButton = (ImageButton) this.findViewById(R.id.link_annotation_tool_laser_pen);
        this.spotLightButton = (ImageButton) this.findViewById(R.id.link_annotation_tool_spot_light);
        this.redPenButton = (ImageButton) this.findViewById(R.id.link_annotation_tool_anno_pen_red);
        this.yellowPenButton = (ImageButton) this.findViewById(R.id.link_annotation_tool_anno_pen_yellow);
        this.bluePenButton = (ImageButton) this.findViewById(R.id.link_annotation_tool_anno_pen_blue);
        this.undoButton = (ImageButton) this.findViewById(R.id.link_annotation_tool_anno_undo);
        this.medalButton = (ImageButton) this.findViewById(R.id.link_annotation_tool_medal);
        this.laserPenButton.setTag(PresentationCommand.LASER_PEN);
        this.spotLightButton.setTag(PresentationCommand.SPOT_LIGHT);
        this.redPenButton.setTag(PresentationCommand.PEN_RED);
        this.yellowPenButton.setTag(PresentationCommand.PEN_YELLOW);
        this.bluePenButton.setTag(PresentationCommand.PEN_BLUE);
        this.undoButton.setTag(PresentationCommand.UNDO);
        this.medalButton.setTag(PresentationCommand.SHOW_MEDAL);
        if (RemoteControlBaseApplication.sIsLowServerVersionLowerThan30D) {
            this.yellowPenButton.setImageResource(R.drawable.link_image_viewer_tool_pen_yellow_normal);
            this.bluePenButton.setImageResource(R.drawable.link_image_viewer_tool_pen_blue_normal);
            this.undoButton.setImageResource(R.drawable.link_image_viewer_tool_undo_normal);
        }
    }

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

    /**
     * All seven buttons share one listener. AnnotationToolsView passes itself, so each click posts
     * that button's tag.
     */
    public void setToolClickListener(OnClickListener listener) {
        this.laserPenButton.setOnClickListener(listener);
        this.spotLightButton.setOnClickListener(listener);
        this.redPenButton.setOnClickListener(listener);
        this.yellowPenButton.setOnClickListener(listener);
        this.bluePenButton.setOnClickListener(listener);
        this.undoButton.setOnClickListener(listener);
        this.medalButton.setOnClickListener(listener);
    }

    public void setUndoBtnLongClickListener(OnLongClickListener listener) {
        this.undoButton.setOnLongClickListener(listener);
    }

    /**
     * getLayoutParams is not null here because initLayout set it.
     */
    public void collapse() {
        this.expanded = false;
        ViewGroup.LayoutParams params = this.getLayoutParams();
        params.width = this.barWidth;
        this.setLayoutParams(params);
    }

    public void expand() {
        this.expanded = true;
        ViewGroup.LayoutParams params = this.getLayoutParams();
        params.width = LayoutParams.MATCH_PARENT;
        this.setLayoutParams(params);
    }

    public void clearSelection() {
        // If a button is selected, it is deselected and HIDE is posted. If none is, nothing is
        // posted.
        this.selectButton(null, false);
    }

    /**
     * Receives every PresentationCommand on the bus. PAGE from the host's page button is not
     * listed below, so it falls to default and posts HIDE.
     */
    public void onEventMainThread(PresentationCommand command) {
        this.handleTool(command);
    }

    private void handleTool(PresentationCommand command) {
        switch (command) {
            case ANNOTATION:
                EventBus.getDefault().post(ToolEvent.ANNOTATION);
                break;
            case LASER_PEN:
                EventBus.getDefault().post(ToolEvent.LASER_PEN);
                this.selectButton(this.laserPenButton, false);
                break;
            case SPOT_LIGHT:
                EventBus.getDefault().post(ToolEvent.SPOT_LIGHT);
                this.selectButton(this.spotLightButton, false);
                break;
            // The red pen only changes the selection and posts no ToolEvent.
            case PEN_RED:
                this.selectButton(this.redPenButton, false);
                break;
            case PEN_YELLOW:
                // When the server is flagged, a toast is shown and the selection stays as it was.
                if (!this.checkServerVersion()) {
                    this.selectButton(this.yellowPenButton, false);
                }
                break;
            case PEN_BLUE:
                if (!this.checkServerVersion()) {
                    this.selectButton(this.bluePenButton, false);
                }
                break;
            case UNDO:
                if (!this.checkServerVersion()) {
                    // Example: the fifth counted UNDO posts MULTIPLE_UNDO and resets the count,
                    // and AnnotationToolsView shows the clear tip. Undos on a flagged server are
                    // not counted.
                    ++this.undoCount;
                    if (this.undoCount >= 5) {
                        this.undoCount = 0;
                        EventBus.getDefault().post(ToolEvent.MULTIPLE_UNDO);
                    }
                }
                break;
            // CAMERA and STOP_PRESENTATION are ignored on purpose, so they post no HIDE.
            case CAMERA:
                break;
            case SHOW_MEDAL:
                this.selectButton(this.medalButton, false);
                break;
            case BACK_TO_MULTI:
                EventBus.getDefault().post(ToolEvent.BACK_TO_MULTI);
                break;
            case EXIT_PAINT:
                EventBus.getDefault().post(ToolEvent.EXIT_PAINT);
                break;
            case RESET:
                // HIDE is posted, then clearSelection may post a second HIDE if a button was
                // selected.
                EventBus.getDefault().post(ToolEvent.HIDE);
                this.clearSelection();
                break;
            case STOP_PRESENTATION:
                break;
            default:
                EventBus.getDefault().post(ToolEvent.HIDE);
        }

    }

    /**
     * Examples: with A selected, choosing A deselects it and posts HIDE. Choosing B moves the
     * selection to B. Choosing null clears it and posts HIDE. With nothing selected, null does
     * nothing. Every call here passes forceSelect as false. With it true, choosing A again would
     * keep A selected.
     */
    private void selectButton(ImageButton button, boolean forceSelect) {
        if (this.selectedButton != null) {
            this.selectedButton.setSelected(false);
            if (button != this.selectedButton || forceSelect) {
                if (button == null) {
                    this.selectedButton = null;
                    EventBus.getDefault().post(ToolEvent.HIDE);
                    return;
                }
            } else {
                this.selectedButton = null;
                EventBus.getDefault().post(ToolEvent.HIDE);
                return;
            }
        }

        this.selectedButton = button;
        if (this.selectedButton != null) {
            this.selectedButton.setSelected(true);
        }

    }

    public boolean isExpanded() {
        return this.expanded;
    }

    public ImageButton getMedalButton() {
        return this.medalButton;
    }

    /**
     * Returns the lower-than-30D flag and shows an update toast when it is set.
     */
    private boolean checkServerVersion() {
        if (RemoteControlBaseApplication.sIsLowServerVersionLowerThan30D) {
            ToastHelper.showToast(this.context.getApplicationContext(), this.context.getString(R.string.link_annocation_update_new_server_tip));
        }
        return RemoteControlBaseApplication.sIsLowServerVersionLowerThan30D;
    }
}
