/*
 * A RelativeLayout overlay that holds the annotation controls. A CoursewareToolbar moves between
 * the top bar (expanded) and the bottom bar (collapsed), and a ToolButtonGroup sits in the bottom
 * bar. Every tagged button sends its clicks to onClick, which posts the tag on EventBus. While
 * attached, the view receives ToolAction and ToolEvent from the bus, toggles a slide overview list
 * behind a dimming cover, and shows a toast after repeated undos. Package-private fields and
 * hideCover are shared with helper listeners in the package, such as HideOnClickListener.
 */
package com.evrebex.liblink.mark.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evrebex.liblink.DisplayHelper;
import com.evrebex.liblink.R;
import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.event.PresentationCommand;
import com.evrebex.liblink.event.ToolEvent;
import com.evrebex.liblink.view.ToastHelper;
import com.evrebex.liblink.view.courseware.CoursewareToolbar;
import com.evrebex.liblink.view.courseware.listview.PPTOverviewListView;
import com.evrebex.liblink.view.popupwindow.IndicatorPopupWindow;
import com.evrebex.liblink.view.popupwindow.IndicatorView;

import de.greenrobot.event.EventBus;

public class AnnotationToolsView extends RelativeLayout implements View.OnClickListener {
    /**
     * True while the toolbar sits in the top bar. expand and collapse read it so that a repeated
     * call does nothing.
     */
    private boolean barShown;
    FrameLayout topBar;
    private RelativeLayout bottomBar;
    private CoursewareToolbar toolbar;
    private ToolButtonGroup buttonGroup;
    private View pageButton;
    /**
     * Never assigned in this class, so it stays null until set from elsewhere in the package.
     * hideCover and setControlView check it first.
     */
    RelativeLayout coverLayout;
    /**
     * Reused by expand and collapse to move the overview list below the top bar or back to the top
     * edge.
     */
    RelativeLayout.LayoutParams overviewParams;
    PPTOverviewListView overviewList;
    IndicatorPopupWindow clearPopup;
    private ListShowListener listShowListener;
    Context context;
    /**
     * Tapping the darkened cover posts HIDE and hides the overview.
     */
    private View.OnClickListener coverClickListener = new HideOnClickListener(this);

    /**
     * Posted on EventBus. This view only acts on SWITCH, and posts HIDE itself when it closes the
     * overview.
     */
    public enum ToolAction {
        SWITCH, SHOW, HIDE
    }

    public interface ListShowListener {
        void onListShown();
    }

    public AnnotationToolsView(Context context) {
        this(context, null);
    }

    public AnnotationToolsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnnotationToolsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        inflate(this.context, R.layout.link_annotation_tools_view_layout, this);
        this.topBar = (FrameLayout) this.findViewById(R.id.link_image_viewer_tools_viewer_top_bar);
        this.bottomBar = (RelativeLayout) this.findViewById(R.id.link_image_viewer_tools_viewer_bottom_bar);
        this.toolbar = new CoursewareToolbar(this.context);
        this.toolbar.setClickListener(this);
        this.toolbar.setPresentationMode(false);
        // The returned view becomes the page button. Its PAGE tag means a click posts PAGE through
        // onClick.
        this.pageButton = this.toolbar.configureCamera(R.drawable.link_image_viewer_tool_page, "", this);
        this.pageButton.setTag(PresentationCommand.PAGE);
        this.buttonGroup = new ToolButtonGroup(this.context);
        this.buttonGroup.setToolClickListener(this);
        this.buttonGroup.setUndoBtnLongClickListener(new ToolsLongClickListener(this));
        this.bottomBar.addView(this.buttonGroup);
        // Must run in setup, because collapse and expand call clearPopup.dismiss with no null
        // check.
        this.initClearPopup();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration lasts only while the view is attached, so the bus drops its reference when
        // the view is detached.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        // The tag object itself is the event, for example a PresentationCommand, which
        // ToolButtonGroup handles. Untagged views post nothing.
        if (v.getTag() != null) {
            EventBus.getDefault().post(v.getTag());
        }
    }


    public void setPageIndicator(int index, int total) {
        // Example: index 3 and total 12 show "3/12".
        this.toolbar.setCameraText(index + "/" + total);
    }

    public ImageButton getMedalButton() {
        return this.buttonGroup.getMedalButton();
    }

    public void collapse() {
        // Runs on the first call, when the toolbar has no parent yet, or when the bars are
        // expanded. A second collapse in a row does nothing.
        if (this.toolbar.getParent() == null || this.barShown) {
            this.barShown = false;
            this.topBar.setVisibility(GONE);
            this.pageButton.setVisibility(GONE);
            if (this.toolbar.getParent() != null) {
                ((ViewGroup) this.toolbar.getParent()).removeView(this.toolbar);
            }
            this.bottomBar.addView(this.toolbar);
            this.toolbar.shrinkWidth();
            this.buttonGroup.collapse();
            this.clearPopup.dismiss();
            if (this.overviewParams != null) {
                // With no top margin, the overview list starts at the top edge once the top bar is
                // hidden.
                this.overviewParams.setMargins(0, 0, 0, 0);
                if (this.overviewList != null) {
                    this.overviewList.setLayoutParams(this.overviewParams);
                }
            }
            this.hideCover();
        }
    }

    public void expand() {
        // Mirrors collapse: runs on the first call or when the bars are collapsed.
        if (this.toolbar.getParent() == null || !this.barShown) {
            this.barShown = true;
            this.topBar.setVisibility(VISIBLE);
            this.pageButton.setVisibility(VISIBLE);
            if (this.toolbar.getParent() != null) {
                ((ViewGroup) this.toolbar.getParent()).removeView(this.toolbar);
            }
            this.topBar.addView(this.toolbar);
            this.toolbar.expandWidth();
            this.buttonGroup.expand();
            this.clearPopup.dismiss();
            if (this.overviewParams != null) {
                // The top margin equals the bar height, so the overview list starts just below the
                // visible top bar.
                this.overviewParams.setMargins(0, getResources().getDimensionPixelSize(R.dimen.link_image_viewer_tools_bar_height), 0, 0);
                if (this.overviewList != null) {
                    this.overviewList.setLayoutParams(this.overviewParams);
                }
            }
            this.hideCover();
        }
    }

    public void deselectTool() {
        this.buttonGroup.clearSelection();
    }

    public void setControlView(PPTOverviewListView view) {
        if (view != null) {
            // The list is stored at once, but its layout is done 200 ms later by
            // OverviewLayoutRunnable.
            this.postDelayed(new OverviewLayoutRunnable(this, view), 200);
        } else if (this.overviewList != null && this.coverLayout != null) {
            this.removeView(this.coverLayout);
            this.coverLayout.removeView(this.overviewList);
        }
        this.overviewList = view;
    }

    /**
     * Returns true only if the overview was showing and has now been hidden.
     */
    public boolean hideOverviewIfShown() {
        boolean ret = false;
        if (this.overviewList != null && this.overviewList.isOverviewShowing()) {
            ret = true;
            this.hideCover();
        }
        return ret;
    }

    /**
     * Does nothing until both the cover and the list exist. The cover turns transparent and is
     * made non-clickable, so touches pass through it again.
     */
    final void hideCover() {
        if (this.coverLayout != null && this.overviewList != null) {
            this.coverLayout.setBackgroundColor(this.getResources().getColor(R.color.transparent));
            this.coverLayout.setOnClickListener(null);
            this.coverLayout.setClickable(false);
            this.overviewList.hide();
        }
    }

    private void toggleOverview() {
        if (this.overviewList.isOverviewShowing()) {
            EventBus.getDefault().post(ToolAction.HIDE);
            this.hideCover();
        } else {
            // On servers without the lower-than-30D flag, the listener is told and the items are
            // invalidated before the list is shown.
            if (!RemoteControlBaseApplication.sIsLowServerVersionLowerThan30D) {
                if (this.listShowListener != null) {
                    this.listShowListener.onListShown();
                }
                this.overviewList.invalidateItems();
            }
            this.overviewList.show();
            // The cover is darkened and made clickable, so a tap outside the list closes it
            // through coverClickListener.
            this.coverLayout.setBackgroundColor(this.getResources().getColor(R.color.overview_cover_background));
            this.coverLayout.setClickable(true);
            this.coverLayout.setOnClickListener(this.coverClickListener);
        }
    }

    public void onEventMainThread(ToolEvent event) {
        switch (event) {
            case MULTIPLE_UNDO:
                // ToolButtonGroup posts MULTIPLE_UNDO after every fifth undo.
                ToastHelper.showToastResFor(this.context, R.string.link_annocation_clear_tip, 0);
                break;
            default:
        }
    }

    public void onEventMainThread(ToolAction action) {
        switch (action) {
            case SWITCH:
                // The null check guards toggleOverview, which dereferences overviewList without
                // checking it.
                if (this.overviewList != null) {
                    this.toggleOverview();
                }
                break;
            default:
        }
    }

    private void initClearPopup() {
        View content = inflate(this.context, R.layout.link_annotation_clear_layout, null);
        // The popup's total height is a third of the window-width dimension plus the arrow height.
        // Example: 300 px and 20 px give a 100 px text row and a 120 px popup.
        int arrowWidth = this.getResources().getDimensionPixelSize(R.dimen.link_annotation_popup_indicator_height);
        int height = this.getResources().getDimensionPixelSize(R.dimen.link_annotation_popup_window_width) / 3;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, height);
        content.findViewById(R.id.link_annotation_clear_textview).setLayoutParams(params);
        this.clearPopup = new IndicatorPopupWindow(this.context, LayoutParams.WRAP_CONTENT, height + arrowWidth, content);
        params = (LinearLayout.LayoutParams) this.clearPopup.getIndicator().getLayoutParams();
        params.height = arrowWidth;
        this.clearPopup.getIndicator().setLayoutParams(params);
        // A tap anywhere on the popup content goes to ClearAnnotationClickListener.
        content.setOnClickListener(new ClearAnnotationClickListener(this));
    }

    final void showClearPopup() {
        int[] location = new int[2];
        this.buttonGroup.getLocationOnScreen(location);
        int height = this.getResources().getDimensionPixelSize(R.dimen.link_annotation_popup_indicator_height);
        // Example: a window-width dimension of 240 and an indicator height of 20 give width 200.
        // The arrow sits at x 176 when expanded or x 180 when collapsed. The popup is placed at x
        // screenWidth - 220, 10 px below the top of the button group, and resized to 210 wide.
        int width = this.getResources().getDimensionPixelSize(R.dimen.link_annotation_popup_window_width) * 5 / 6;
        this.clearPopup.setIndicator(new Point(this.buttonGroup.isExpanded() ? width - 6 * height / 5 : width - height, height / 2), IndicatorView.Side.BOTTOM, this.getResources()
                .getColor(R.color.half_transparent));
        this.clearPopup.showAt((View) this.buttonGroup.getParent(), 0, DisplayHelper.screenWidth - width - height, location[1] + height / 2);
        this.clearPopup.update(height / 2 + width, this.clearPopup.getPopupHeight());
    }

    /**
     * PPTMarkView registers itself here and refreshes its paint view when the overview list opens.
     */
    public void setOnListShowListener(ListShowListener listener) {
        this.listShowListener = listener;
    }
}
