/*
 * A vertical tool bar of six image buttons: quit, keyboard, three pens and undo. Each button is
 * tagged with its NavigationKey so one shared click listener can tell them apart. While attached
 * to a window, the bar is registered on the default EventBus, and NavigationKey events on the main
 * thread update which single button is shown as selected. When sIsLowServerVersionLowerThan30D is
 * set, the yellow pen, blue pen and undo use their "normal" drawables, and choosing yellow, blue
 * or undo shows a tip toast instead of selecting.
 */
package com.evrebex.liblink.view.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evrebex.liblink.R;
import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.event.NavigationKey;
import com.evrebex.liblink.view.ToastHelper;

import de.greenrobot.event.EventBus;

public class UndoView extends LinearLayout {
    private Context context;
    private int viewWidth;
    private ImageButton quitButton;
    private ImageButton keyboardButton;
    private ImageButton penRedButton;
    private ImageButton penYellowButton;
    private ImageButton penBlueButton;
    private ImageButton undoButton;
    /**
     * At most one button is selected; null means none is.
     */
    private ImageButton selectedButton;

    public UndoView(Context context) {
        this(context, null, 0);
    }

    public UndoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UndoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public int getViewWidth() {
        return viewWidth;
    }

    /**
     * The width comes from a dimension resource and is also returned by getViewWidth. The params
     * pin the bar to the right edge of a RelativeLayout parent at full height.
     */
    private void initView(Context context) {
        this.context = context;
        inflate(this.context, R.layout.link_remote_screen_tool_btn_group_layout, this);
        setOrientation(LinearLayout.VERTICAL);
        viewWidth = getResources().getDimensionPixelSize(R.dimen.link_image_viewer_tools_bar_height);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(viewWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        setLayoutParams(params);
        bindViews();
    }

    private void bindViews() {
        quitButton = (ImageButton) findViewById(R.id.link_remote_control_tool_quit);
        keyboardButton = (ImageButton) findViewById(R.id.link_remote_control_tool_keyboard);
        penRedButton = (ImageButton) findViewById(R.id.link_remote_control_tool_anno_pen_red);
        penYellowButton = (ImageButton) findViewById(R.id.link_remote_control_tool_anno_pen_yellow);
        penBlueButton = (ImageButton) findViewById(R.id.link_remote_control_tool_anno_pen_blue);
        undoButton = (ImageButton) findViewById(R.id.link_remote_control_tool_anno_undo);

        // A listener set through setToolClickListener can identify the pressed button by reading
        // these tags.
        quitButton.setTag(NavigationKey.QUIT);
        keyboardButton.setTag(NavigationKey.KEYBOARD);
        penRedButton.setTag(NavigationKey.PEN_RED);
        penYellowButton.setTag(NavigationKey.PEN_YELLOW);
        penBlueButton.setTag(NavigationKey.PEN_BLUE);
        undoButton.setTag(NavigationKey.UNDO);

        if (RemoteControlBaseApplication.sIsLowServerVersionLowerThan30D) {
            penYellowButton.setImageResource(R.drawable.link_image_viewer_tool_pen_yellow_normal);
            penBlueButton.setImageResource(R.drawable.link_image_viewer_tool_pen_blue_normal);
            undoButton.setImageResource(R.drawable.link_image_viewer_tool_undo_normal);
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration here is paired with unregistration on detach. EventBus in this package
        // delivers to methods named by convention, so onEventMainThread receives NavigationKey
        // events.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    public void setToolClickListener(OnClickListener listener) {
        quitButton.setOnClickListener(listener);
        keyboardButton.setOnClickListener(listener);
        penRedButton.setOnClickListener(listener);
        penYellowButton.setOnClickListener(listener);
        penBlueButton.setOnClickListener(listener);
        undoButton.setOnClickListener(listener);
    }

    public void setUndoBtnLongClickListener(OnLongClickListener listener) {
        undoButton.setOnLongClickListener(listener);
    }

    /**
     * Returns the undo button's top-left corner in screen coordinates as {x, y}.
     */
    public int[] getUndoBtnLocation() {
        int[] location = new int[2];
        undoButton.getLocationOnScreen(location);
        return location;
    }

    /**
     * The selection acts as a toggle. With nothing selected, the given button is selected.
     * Otherwise the current button is cleared, and the selection moves to the given button only if
     * it is non-null and either different or force is true. So pressing red while red is selected
     * leaves nothing selected, pressing keyboard while red is selected moves the selection to
     * keyboard, and force with the same button keeps it selected.
     */
    public void selectButton(ImageButton selected, boolean force) {
        if (selectedButton != null) {
            selectedButton.setSelected(false);
            if (((selected != selectedButton) || force) && (selected != null)) {
                selectedButton = selected;
            } else {
                selectedButton = null;
                return;
            }
        } else {
            selectedButton = selected;
        }
        if (selectedButton != null) {
            selectedButton.setSelected(true);
        }

    }

    /**
     * Clears the selection only when the keyboard button holds it.
     */
    public void deselectKeyboard() {
        if (selectedButton == keyboardButton) {
            selectedButton.setSelected(false);
            selectedButton = null;
        }
    }

    /**
     * Clears the selection only when one of the three pen buttons holds it.
     */
    public void deselectPen() {
        if (selectedButton == penRedButton ||
                selectedButton == penYellowButton ||
                selectedButton == penBlueButton) {
            selectedButton.setSelected(false);
            selectedButton = null;
        }
    }

    public void onEventMainThread(NavigationKey key) {
        // QUIT clears any selection. Red is always selectable. Yellow and blue are selected only
        // when the version flag is clear. UNDO never changes the selection and only shows the tip
        // when the flag is set.
        switch (key) {
            case QUIT:
                selectButton(null, false);
                break;
            case KEYBOARD:
                selectButton(keyboardButton, false);
                break;
            case PEN_RED:
                selectButton(penRedButton, false);
                break;
            case PEN_YELLOW:
                if (!checkServerVersion()) {
                    selectButton(penYellowButton, false);
                }
                break;
            case PEN_BLUE:
                if (!checkServerVersion()) {
                    selectButton(penBlueButton, false);
                }
                break;
            case UNDO:
                checkServerVersion();
                break;
            default:
                break;
        }
    }

    /**
     * Returns the version flag, showing the update tip first when the flag is true.
     */
    private boolean checkServerVersion() {
        if (RemoteControlBaseApplication.sIsLowServerVersionLowerThan30D) {
            ToastHelper.showToast(context.getApplicationContext(),
                    context.getString(R.string.link_annocation_update_new_server_tip));
        }

        return RemoteControlBaseApplication.sIsLowServerVersionLowerThan30D;
    }
}
