/*
 * Builds a floating vertical panel, a top bar followed by image buttons appended with addButton,
 * that can be dragged by touch. One onTouch handler serves both the panel and its buttons: on down
 * it records the raw position and time and shows a button's pressed image; on move it shifts the
 * panel by the raw-coordinate delta; on up it restores the normal image and fires the button's
 * listener if the touch was short and nearly still. Each button's normal and pressed drawables and
 * its listener are kept in view tags keyed by resource ids. Style changes are followed only while
 * the panel is attached to a window.
 */
package com.evrebex.liblink.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evrebex.liblink.R;
import com.evrebex.liblink.graphics.TopBarDrawable;
import com.evrebex.liblink.manager.Style;
import com.evrebex.liblink.manager.StyleListener;
import com.evrebex.liblink.manager.StyleManager;

public class RemoteScreenFloatLayout extends LinearLayout implements OnTouchListener, StyleListener {

    private Context context;
    private int imagePaddingVertical;
    private int imagePaddingHorizontal;
    /**
     * Height given to each button in addButton, read from the layout attributes.
     */
    private float buttonHeight;
    /**
     * Raw pointer position at the previous event; each move shifts the panel by the difference
     * from it.
     */
    private float lastRawX;
    private float lastRawY;
    private ImageView lastButton;
    /**
     * Button touched at ACTION_DOWN, or null when no button is pressed; cleared at the end of each
     * ACTION_UP.
     */
    private volatile View pressedView;
    private long touchDownTime;
    /**
     * Raw position at ACTION_DOWN, used with touchDownTime to tell a click from a drag.
     */
    private float downRawX;
    private float downRawY;

    /**
     * Image shown in the top bar, created in addTopBar.
     */
    TopBarDrawable topBarDrawable;

    public RemoteScreenFloatLayout(Context context) {
        this(context, null);
    }

    public RemoteScreenFloatLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RemoteScreenFloatLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        readAttributes(attrs);
    }

    /**
     * Runs from the constructor, so buttonHeight and the paddings are set before any addButton
     * call uses them; missing attributes default to 0.
     */
    private void readAttributes(AttributeSet attrs) {
        setOrientation(VERTICAL);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RemoteScreenFloatLayout);
        int width = typedArray.getDimensionPixelSize(R.styleable.RemoteScreenFloatLayout_width, 0);
        // FrameLayout params, so the panel expects a FrameLayout parent; the height wraps the top
        // bar and buttons.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(lp);
        int default_x = typedArray.getDimensionPixelSize(R.styleable.RemoteScreenFloatLayout_default_x, 0);
        // Start position is applied as a translation, which the drag code in onTouch then adjusts.
        setX(default_x);
        int default_y = typedArray.getDimensionPixelSize(R.styleable.RemoteScreenFloatLayout_default_y, 0);
        setY(default_y);
        int top_bar_height = typedArray.getDimensionPixelSize(R.styleable.RemoteScreenFloatLayout_top_bar_height, 0);
        // Added here, before any button, so the top bar is always the first child.
        addTopBar(top_bar_height);
        buttonHeight = typedArray.getDimensionPixelSize(R.styleable.RemoteScreenFloatLayout_button_height, 0);
        imagePaddingVertical = typedArray.getDimensionPixelSize(R.styleable.RemoteScreenFloatLayout_image_padding_vertical, 0);
        imagePaddingHorizontal = typedArray.getDimensionPixelSize(R.styleable.RemoteScreenFloatLayout_image_padding_horizontal, 0);
        setOnTouchListener(this);
        typedArray.recycle();

        // The panel's own tags are set to null, so tag lookups on it find no drawable or listener.
        setTag(R.id.remote_screen_item_normal, null);
        setTag(R.id.remote_screen_item_pressed, null);
        setTag(R.id.remote_screen_item_listener, null);
    }

    public void addButton(int normalResId, int pressedResId, OnClickListener onClickListener) {
        ImageView view = new ImageView(context);
        // LinearLayout params: full width and buttonHeight, truncated to whole pixels.
        ViewGroup.LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) buttonHeight);
        view.setLayoutParams(layoutParams);
        Drawable resUp = getResources().getDrawable(normalResId);
        Drawable resDown = getResources().getDrawable(pressedResId);
        view.setImageDrawable(resUp);
        view.setPadding(imagePaddingHorizontal, imagePaddingVertical, imagePaddingHorizontal, imagePaddingVertical);
        // The previously added button loses the bottom background to a solid colour, and the new
        // button takes the bottom background as the last one.
        if (lastButton != null) {
            lastButton.setBackgroundColor(Color.RED);
        }
        view.setBackgroundResource(R.drawable.link_screen_flow_bottom_background);
        lastButton = view;

        // onTouch reads these tags back to swap images and find the click listener.
        view.setTag(R.id.remote_screen_item_normal, resUp);
        view.setTag(R.id.remote_screen_item_pressed, resDown);
        view.setTag(R.id.remote_screen_item_listener, onClickListener);
        view.setOnTouchListener(this);
        addView(view);
    }

    private void addTopBar(int top_bar_height) {
        ImageView view = new ImageView(context);
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, top_bar_height);
        view.setLayoutParams(layoutParams);
        view.setBackgroundResource(R.drawable.link_screen_flow_top_background);
        topBarDrawable = new TopBarDrawable(getResources());
        view.setImageDrawable(topBarDrawable);
        addView(view);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                downRawX = lastRawX;
                downRawY = lastRawY;
                touchDownTime = System.currentTimeMillis();
                if (v != this) {
                    // A child button was touched, so it becomes pressedView and shows its pressed
                    // drawable.
                    pressedView = v;
                    Drawable image = (Drawable) v.getTag(R.id.remote_screen_item_pressed);
                    ((ImageView) v).setImageDrawable(image);
                }
                break;
            case MotionEvent.ACTION_UP:
                // With no normal drawable in the tag the handler returns early, skipping the click
                // check and leaving pressedView set.
                if (pressedView != this && pressedView != null) {
                    Drawable image = (Drawable) pressedView.getTag(R.id.remote_screen_item_normal);
                    if (image == null) {
                        return true;
                    }
                    ((ImageView) pressedView).setImageDrawable(image);
                }

                // a short touch that barely moved counts as a click
                if (System.currentTimeMillis() - touchDownTime < 200
                        && pressedView != null
                        && Math.pow(event.getRawX() - downRawX, 2) + Math.pow(event.getRawY() - downRawY, 2) < 400) {
                    // Click thresholds are under 200 ms and a squared distance under 400, i.e.
                    // within 20 px: a move of 12 and 15 px gives 144 + 225 = 369 and counts, while
                    // 15 and 15 gives 450 and does not.
                    OnClickListener onClickListener = (OnClickListener) pressedView.getTag(R.id.remote_screen_item_listener);
                    if (onClickListener != null) {
                        // The listener receives the view this up event was delivered to.
                        onClickListener.onClick(v);
                    }
                }

                pressedView = null;
                break;

            case MotionEvent.ACTION_MOVE:
                // Raw screen coordinates are used, so moving the panel itself does not distort the
                // next delta.
                float moveX = event.getRawX() - lastRawX;
                float moveY = event.getRawY() - lastRawY;
                setX(moveX + getX());
                setY(getY() + moveY);
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                break;
        }
        // only touches on the layout itself are consumed; child buttons let theirs pass on
        return v == this;
    }

    /**
     * Registers on attach and applies the current style at once, so a style chosen while detached
     * is not missed.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        StyleManager.getInstance().addListener(this);
        onStyleChanged(StyleManager.getInstance().getCurrentStyle());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering on detach keeps the manager from holding this view and updating it
        // off-screen.
        StyleManager.getInstance().removeListener(this);
    }

    @Override
    public void onStyleChanged(Style style) {
        // Applied through a posted runnable, so it runs later on this view's message queue.
        post(new ApplyStyleRunnable(this, style));
    }
}
