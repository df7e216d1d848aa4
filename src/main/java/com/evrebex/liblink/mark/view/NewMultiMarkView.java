/*
 * Builds the mark tool bar (laser pen, spotlight, medal) over an annotation layer and tracks the
 * active tool in currentType, the one piece of state every method reads or writes. The toggle
 * methods, onMedalClick and handleTouch are package-private entry points for the click and touch
 * listeners that are built around this view in initViews. Turning a tool on always calls resetMark
 * first, so the previous tool's helper is stopped and its button deselected before the new one
 * starts. Touches reach the MarkController only while a tool is active. A MarkEvent delivered on
 * the main thread through EventBus can switch the spotlight off from outside.
 */
package com.evrebex.liblink.mark.view;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrebex.liblink.DisplayInfo;
import com.evrebex.liblink.LinkApplication;
import com.evrebex.liblink.R;
import com.evrebex.liblink.eventbus.events.MarkEvent;
import com.evrebex.liblink.eventbus.events.MarkTool;
import com.evrebex.liblink.eventbus.events.MarkToolEvent;
import com.evrebex.liblink.manager.MarkToolHelper;
import com.evrebex.liblink.mark.MarkController;
import com.evrebex.liblink.mark.MarkType;
import com.evrebex.liblink.message.MarkStatus;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

public class NewMultiMarkView extends FrameLayout {
    /**
     * Active tool; NONE makes handleTouch ignore every touch, and resetCurrentTool switches on it
     * to know which helper to stop.
     */
    MarkType currentType;
    private Context context;
    private FrameLayout coverLayout;
    private TextView coverText;
    private MarkToolHelper toolHelper;
    private LinearLayout buttonLayout;
    private MarkController markController;
    ImageView laserPenButton;
    ImageView spotlightButton;
    ImageView medalButton;
    private OnClickListener clickListener;

    public NewMultiMarkView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        this.currentType = MarkType.NONE;
        // Created before initViews because initViews attaches this listener to the three buttons.
        this.clickListener = new MarkButtonClickListener(this);
        this.context = context;
        // Inflation must come before initViews, whose findViewById calls look up the inflated
        // children.
        LayoutInflater.from(context).inflate(R.layout.link_mark, this);
        // The controller works in full-screen coordinates, matching the RectF that handleTouch
        // passes on each event.
        this.markController = new MarkController(this.context, DisplayInfo.screenWidth, DisplayInfo.screenHeight, MarkMode.NORMAL);
        this.initViews();
        // Created after initViews, which does not use it; the toggle methods do.
        this.toolHelper = new MarkToolHelper();
    }

    public NewMultiMarkView(Context context, AttributeSet attributeSet) {
        // Every constructor ends in the three-argument one, so the setup there runs once per
        // instance.
        this(context, attributeSet, 0);
    }

    public NewMultiMarkView(Context context) {
        this(context, null, 0);
    }

    private void initViews() {
        FrameLayout frameLayout = (FrameLayout) this.findViewById(R.id.link_mark_annotationlayout);
        this.buttonLayout = (LinearLayout) this.findViewById(R.id.link_ppt_mark_buttonlayout);
        this.coverLayout = (FrameLayout) this.findViewById(R.id.link_mark_cover_frameLayout);
        this.coverText = (TextView) this.findViewById(R.id.link_mark_cover_textView);
        this.spotlightButton = (ImageView) this.findViewById(R.id.link_label_spotlight);
        this.laserPenButton = (ImageView) this.findViewById(R.id.link_label_laserpen);
        // Only the non-legacy mode swaps in the newer laser pen icon; legacy mode hides the button
        // anyway in updateToolVisibility.
        if (!LinkApplication.isLegacyMode) {
            this.laserPenButton.setImageResource(R.drawable.link_tool_laser_pen_btn_new);
        }

        this.medalButton = (ImageView) this.findViewById(R.id.link_label_medal);
        // The annotation button is hidden in both modes.
        this.findViewById(R.id.link_label_anno).setVisibility(View.GONE);
        this.spotlightButton.setOnClickListener(this.clickListener);
        this.laserPenButton.setOnClickListener(this.clickListener);
        this.medalButton.setOnClickListener(this.clickListener);
        // Touches are taken from the annotation frame rather than from this view as a whole.
        frameLayout.setOnTouchListener(new MarkTouchListener(this));
        this.updateToolVisibility();
    }

    // laser pen and spotlight are hidden in legacy mode
    private void updateToolVisibility() {
        if (LinkApplication.isLegacyMode) {
            this.laserPenButton.setVisibility(View.GONE);
            this.spotlightButton.setVisibility(View.GONE);
        } else {
            this.laserPenButton.setVisibility(View.VISIBLE);
            this.spotlightButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * bringToFront keeps the button bar drawn above its sibling layers inside this FrameLayout.
     */
    public void showButtons() {
        this.buttonLayout.setVisibility(View.VISIBLE);
        this.buttonLayout.bringToFront();
        this.coverText.setVisibility(View.VISIBLE);
    }

    public void hideButtons() {
        // INVISIBLE rather than GONE, so the bar keeps its space and the layout does not shift
        // while drawing.
        this.buttonLayout.setVisibility(View.INVISIBLE);
        this.coverText.setVisibility(View.INVISIBLE);
    }

    /**
     * Stops the helper and clears the button and cover for the active tool but leaves currentType
     * as it is; with NONE it does nothing.
     */
    private void resetCurrentTool() {
        switch (this.currentType) {
            case LASERPEN:
                this.toolHelper.stopLaserPen();
                this.laserPenButton.setSelected(false);
                this.coverLayout.setVisibility(View.GONE);
                break;
            case SPOTLIGHT:
                this.toolHelper.stopSpotlight();
                this.spotlightButton.setSelected(false);
                this.coverLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }

    }

    public MarkType getCurrentType() {
        return this.currentType;
    }

    public void resetMark() {
        // Must run before currentType is cleared, since resetCurrentTool decides what to stop from
        // the current value.
        this.resetCurrentTool();
        this.currentType = MarkType.NONE;
    }

    /**
     * The bar hides on ACTION_DOWN and reappears on ACTION_UP so it does not cover a stroke in
     * progress; other actions leave it as it is, and every event is forwarded to the controller.
     */
    final void handleTouch(MotionEvent event) {
        if (MarkType.NONE != this.currentType) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.hideButtons();
                    break;
                case MotionEvent.ACTION_UP:
                    this.showButtons();
                default:
                    break;
            }

            if (this.markController != null) {
                this.markController.processTouch(event, new RectF(0.0F, 0.0F, DisplayInfo.screenWidth, DisplayInfo.screenHeight));
            }
        }

    }

    /**
     * If spotlight is already active this turns it off; otherwise resetMark stops any other tool
     * first, e.g. with the laser pen on, a spotlight click stops the pen and deselects its button
     * before the spotlight is selected and started.
     */
    final void toggleSpotlight() {
        if (this.currentType == MarkType.SPOTLIGHT) {
            this.resetMark();
            this.currentType = MarkType.NONE;
            this.markController.setMarkType(MarkType.NONE);
            this.spotlightButton.setSelected(false);
            this.coverLayout.setVisibility(View.GONE);
        } else {
            this.resetMark();
            this.currentType = MarkType.SPOTLIGHT;
            this.markController.setMarkType(MarkType.SPOTLIGHT);
            this.spotlightButton.setSelected(true);
            this.toolHelper.startSpotlight();
            this.coverLayout.setVisibility(View.VISIBLE);
            // The cover prompt for the spotlight has a separate string in legacy mode.
            if (LinkApplication.isLegacyMode) {
                this.coverText.setText(this.context.getString(R.string.link_mark_cover_spotlight_old));
            } else {
                this.coverText.setText(this.context.getString(R.string.link_mark_cover_spotlight));
            }

            // Analytics event recording the tool choice.
            MobclickAgent.onEvent(this.context, "ImageViewerBaseActivity", "聚光灯");
        }

    }

    final void toggleLaserPen() {
        if (this.currentType == MarkType.LASERPEN) {
            this.resetMark();
            this.currentType = MarkType.NONE;
            this.markController.setMarkType(MarkType.NONE);
            this.laserPenButton.setSelected(false);
            this.coverLayout.setVisibility(View.GONE);
        } else {
            this.resetMark();
            this.currentType = MarkType.LASERPEN;
            this.markController.setMarkType(MarkType.LASERPEN);
            this.laserPenButton.setSelected(true);
            // The helper gets 2 in legacy mode and 4 otherwise.
            if (LinkApplication.isLegacyMode) {
                this.toolHelper.startLaserPen(2);
            } else {
                this.toolHelper.startLaserPen(4);
            }

            this.coverLayout.setVisibility(View.VISIBLE);
            this.coverText.setText(this.context.getString(R.string.link_mark_cover_laserpen));
            MobclickAgent.onEvent(this.context, "ImageViewerBaseActivity", "激光笔");
        }

    }

    /**
     * Leaves currentType unchanged; it hides the bar and posts a MarkToolEvent for whatever
     * subscriber handles the medal.
     */
    final void onMedalClick() {
        this.buttonLayout.setVisibility(View.INVISIBLE);
        MarkToolEvent medalEvent = new MarkToolEvent(MarkTool.MEDAL);
        EventBus.getDefault().post(medalEvent);
        MobclickAgent.onEvent(this.context, "ImageViewerBaseActivity", "奖章");
    }

    public void onEventMainThread(MarkEvent event) {
        // Removing the sticky copy keeps the event from being delivered again to subscribers that
        // register later.
        EventBus.getDefault().removeStickyEvent(event);
        MarkStatus markStatus = event.getStatus();
        // a 10/111 status switches an active spotlight off
        if (markStatus.getMainType() == 10 && markStatus.getSubType() == 111 && this.currentType == MarkType.SPOTLIGHT) {
            this.spotlightButton.setSelected(false);
            this.currentType = MarkType.NONE;
            this.markController.setMarkType(MarkType.NONE);
            this.coverLayout.setVisibility(View.GONE);
        }

    }
}
