package com.evrebex.liblink.view.courseware;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evrebex.liblink.R;
import com.evrebex.liblink.event.PresentationCommand;
import com.evrebex.liblink.view.image.ToolButton;

import de.greenrobot.event.EventBus;

/**
 * Tool bar over the playing courseware: end presentation, page number, marking and camera, plus
 * tool buttons the activity adds. The bar sits at the top in portrait and at the bottom in
 * landscape; a click posts the button's PresentationCommand.
 */
public class CourseWareToolsView extends RelativeLayout implements View.OnClickListener {

    private final FrameLayout topBar;
    private final FrameLayout bottomBar;
    private final LinearLayout toolbar;
    private final ToolButton pageButton;

    public CourseWareToolsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int height = getResources().getDimensionPixelSize(R.dimen.link_image_viewer_tools_bar_height);
        topBar = new FrameLayout(context);
        LayoutParams topParams = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        topParams.addRule(ALIGN_PARENT_TOP);
        addView(topBar, topParams);
        bottomBar = new FrameLayout(context);
        LayoutParams bottomParams = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        bottomParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(bottomBar, bottomParams);
        topBar.setBackgroundColor(getResources().getColor(R.color.half_transparent));
        bottomBar.setBackgroundColor(getResources().getColor(R.color.half_transparent));

        toolbar = new LinearLayout(context);
        toolbar.setOrientation(LinearLayout.HORIZONTAL);
        addButton(R.drawable.link_image_viewer_tool_end_presentation,
                getResources().getString(R.string.link_image_viewer_end_presentation), this)
                .setTag(PresentationCommand.STOP_PRESENTATION);
        // The page button only shows "page/total".
        pageButton = addButton(R.drawable.link_image_viewer_tool_page, "", null);
        addButton(R.drawable.link_image_viewer_tool_pen_blue_normal,
                getResources().getString(R.string.link_uploaded_files_preview_action_annotation), this)
                .setTag(PresentationCommand.ANNOTATION);
        addButton(R.drawable.link_image_viewer_tool_camera,
                getResources().getString(R.string.link_image_viewer_camera), this)
                .setTag(PresentationCommand.CAMERA);
        topBar.addView(toolbar);
        bottomBar.setVisibility(GONE);
    }

    private ToolButton addButton(int iconRes, String text, OnClickListener listener) {
        ToolButton button = new ToolButton(getContext());
        button.setIconAndTextString(iconRes, text, listener);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.leftMargin = getResources().getDimensionPixelSize(R.dimen.link_image_viewer_tools_bar_button_margin);
        toolbar.addView(button, params);
        return button;
    }

    /** Adds a button of the activity's own to the bar. */
    public ToolButton addToolButton(int iconRes, String text, OnClickListener listener) {
        return addButton(iconRes, text, listener);
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() instanceof PresentationCommand) {
            EventBus.getDefault().post(v.getTag());
        }
    }

    public void setBottomBarVisibility(int visibility) {
        bottomBar.setVisibility(visibility);
    }

    public void setPageText(int page, int total) {
        pageButton.setText(page + "/" + total);
    }

    /** Sets the shown page position; (0, 0) before a new document is shown. */
    public void setPosition(int page, int total) {
        setPageText(page, total);
    }

    public void moveToolbarToTop() {
        moveToolbar(topBar);
    }

    public void moveToolbarToBottom() {
        moveToolbar(bottomBar);
    }

    private void moveToolbar(FrameLayout bar) {
        if (toolbar.getParent() != bar) {
            ((ViewGroup) toolbar.getParent()).removeView(toolbar);
            bar.addView(toolbar);
        }
        topBar.setVisibility(bar == topBar ? VISIBLE : GONE);
        bottomBar.setVisibility(bar == bottomBar ? VISIBLE : GONE);
    }
}
