/*
 * Tool bar built in code from three ToolButtons: a left button that ends the presentation or goes
 * back to the multi-image view, a camera button, and an exit-paint button that shares the left
 * slot. The buttons get their icons, labels and the shared click listener only when
 * setClickListener runs, and each carries a RemoteKey in its tag. setExitPaintMode swaps which
 * left button is visible and setPresentationMode switches the left button's role. collapse and
 * expand resize the bar and move the camera between sitting beside the left button and being
 * pinned to the right edge.
 */
package com.evrebex.liblink.view.image;

import android.content.Context;
import android.support.annotation.IdRes;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.evrebex.liblink.R;
import com.evrebex.liblink.event.RemoteKey;

public class PresentationToolsBar extends RelativeLayout {

    /**
     * Fixed id for the end-presentation button, so the camera's RIGHT_OF rule in collapsed mode
     * can point at it.
     */
    @IdRes
    private final int endPresentationId = 0x123;

    private ToolButton endPresentationButton;
    private ToolButton cameraButton;
    private ToolButton exitPaintButton;
    /**
     * Kept so setPresentationMode can apply it again; if that runs before setClickListener, the
     * left button gets a null listener.
     */
    private OnClickListener clickListener;

    public PresentationToolsBar(Context context) {
        this(context, null);
    }

    public PresentationToolsBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PresentationToolsBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutParams layoutParams;

        endPresentationButton = new ToolButton(context);
        endPresentationButton.setId(endPresentationId);

        layoutParams = createLeftLayoutParams();
        endPresentationButton.setLayoutParams(layoutParams);
        endPresentationButton.setTag(RemoteKey.STOP_PRESENTATION);

        cameraButton = new ToolButton(context);
        cameraButton.setTag(RemoteKey.CAMERA);

        // Takes the same left slot as the end button; it starts GONE, and setExitPaintMode keeps
        // only one of the two visible.
        exitPaintButton = new ToolButton(context);

        layoutParams = createLeftLayoutParams();
        exitPaintButton.setLayoutParams(layoutParams);
        exitPaintButton.setTag(RemoteKey.EXIT_PAINT);
        exitPaintButton.setVisibility(GONE);

        addView(exitPaintButton);

        addView(endPresentationButton);
        // The camera has no placement rule until collapse or expand sets its params.
        addView(cameraButton);
    }

    public void setClickListener(OnClickListener onClickListener) {
        clickListener = onClickListener;
        endPresentationButton.setIconAndTextRes(R.drawable.link_image_viewer_tool_end_presentation, R.string.link_image_viewer_end_presentation, onClickListener);
        cameraButton.setIconAndTextRes(R.drawable.link_image_viewer_tool_camera, R.string.link_image_viewer_camera, onClickListener);
        exitPaintButton.setIconAndTextRes(R.drawable.link_image_viewer_tool_back, R.string.link_image_viewer_exit_paint, onClickListener);
    }

    /**
     * True gives the end-presentation icon, label and STOP_PRESENTATION tag; false gives the back
     * icon, the close label and BACK_TO_MULTI.
     */
    public void setPresentationMode(boolean presentationMode) {
        if (presentationMode) {
            endPresentationButton.setIconAndTextRes(R.drawable.link_image_viewer_tool_end_presentation,
                    R.string.link_image_viewer_end_presentation, clickListener);
            endPresentationButton.setTag(RemoteKey.STOP_PRESENTATION);
        } else {
            endPresentationButton.setIconAndTextRes(R.drawable.link_image_viewer_tool_back,
                    R.string.link_menu_closesingleimage, clickListener);
            endPresentationButton.setTag(RemoteKey.BACK_TO_MULTI);
        }
    }

    /**
     * Collapsed, the bar wraps its content and the camera sits right of the end button, one margin
     * away. Expanded, the bar fills the parent's width and the camera is pinned to the right edge
     * with the same margin inside it.
     */
    public void collapse() {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = LayoutParams.WRAP_CONTENT;
        setLayoutParams(layoutParams);

        layoutParams = createCameraLayoutParams(false);
        cameraButton.setLayoutParams(layoutParams);
    }

    public void expand() {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = LayoutParams.MATCH_PARENT;
        setLayoutParams(layoutParams);

        layoutParams = createCameraLayoutParams(true);
        cameraButton.setLayoutParams(layoutParams);
    }

    /**
     * Returns a new object per call, so the two left buttons do not share one params instance.
     */
    private LayoutParams createLeftLayoutParams() {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.addRule(ALIGN_PARENT_LEFT);
        return params;
    }

    /**
     * Both branches give content width and full height; only the rule and the side that gets the
     * margin differ.
     */
    private LayoutParams createCameraLayoutParams(boolean expand) {
        LayoutParams layoutParams;
        if (expand) {
            layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            layoutParams.addRule(ALIGN_PARENT_RIGHT);
            layoutParams.rightMargin =
                    getResources().getDimensionPixelSize(R.dimen.link_image_viewer_tools_bar_button_margin);
        } else {
            layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RIGHT_OF, endPresentationId);
            layoutParams.leftMargin =
                    getResources().getDimensionPixelSize(R.dimen.link_image_viewer_tools_bar_button_margin);
        }
        return layoutParams;
    }

    public void setExitPaintMode(boolean isExitPaint) {
        if (isExitPaint) {
            exitPaintButton.setVisibility(VISIBLE);
            endPresentationButton.setVisibility(GONE);
            cameraButton.setVisibility(GONE);
        } else {
            exitPaintButton.setVisibility(GONE);
            endPresentationButton.setVisibility(VISIBLE);
            cameraButton.setVisibility(VISIBLE);
        }
    }

    public void setEnabledState(boolean isEnabled) {
        if (isEnabled) {
            endPresentationButton.setAlpha(0.5f);
            cameraButton.setAlpha(0.5f);
            exitPaintButton.setAlpha(0.5f);
        } else {
            endPresentationButton.setAlpha(1f);
            cameraButton.setAlpha(1f);
            exitPaintButton.setAlpha(1f);
        }
        endPresentationButton.setEnabled(!isEnabled);
        cameraButton.setEnabled(!isEnabled);
        exitPaintButton.setEnabled(!isEnabled);
    }
}
