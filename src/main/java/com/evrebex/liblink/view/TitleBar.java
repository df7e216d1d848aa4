/*
 * Builds a title bar in a RelativeLayout from XML attributes: a centered title, an optional back
 * control and image buttons chained in from each edge. The constructor reads the styled attributes
 * once into fields (sizes, colors, back-button choice), and the later add and attach calls lay
 * views out from those fields. Buttons on each side are chained through leftButtonId and
 * rightButtonId, each new one placed beside the last. In debuggable builds, a fling on the back
 * text button goes through TitleBarTouchListener to gestureDetector, which shows a toast, clears
 * CacheStore and marks all messages read.
 */
package com.evrebex.liblink.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrebex.liblink.R;
import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.manager.MessagesManager;
import com.evrebex.liblink.util.CacheStore;
import com.evrebex.liblink.util.DimenUtils;
import com.renvivex.commons.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class TitleBar extends RelativeLayout {

    private Context context;

    private TextView titleView;

    private int titleTextColor;
    /**
     * Passed to TextView.setTextSize, which reads it in scaled pixels; used for both the title and
     * the back text.
     */
    private int titleTextSize;

    /**
     * Id of the most recently added left or right button, 0 until the first one on that side; the
     * next button on that side is laid out against it.
     */
    private int leftButtonId;
    private int rightButtonId;

    /**
     * Both stay 0 when the attribute is missing; buttonImageWidth is the width given to every
     * added or attached button.
     */
    private int buttonPadding;
    private int buttonImageWidth;

    private boolean backImageShow;
    private String backText;
    /**
     * Width of the image back button, 0 when the attribute is missing.
     */
    private int backButtonWidth;
    /**
     * Holds the text view from the latest createBackTextView call, which is the one setBackText
     * changes.
     */
    private TextView backTextView;
    /**
     * Records every button added through addImageButton or attachButton.
     */
    private List<View> buttons;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.buttons = new ArrayList<View>();
        // Must finish before any add call, because those calls read the sizes, colors and back
        // options it stores.
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray attrArray = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
        int titleResId = attrArray.getResourceId(R.styleable.TitleBar_title_text, 0);
        titleTextColor = attrArray.getColor(R.styleable.TitleBar_title_text_color, 0);
        titleTextSize = DimenUtils.getDimension(attrArray.getResourceId(R.styleable.TitleBar_title_text_size, 0), getResources());
        int buttonPaddingId = attrArray.getResourceId(R.styleable.TitleBar_image_button_padding, 0);
        // getDimensionPixelSize throws Resources.NotFoundException for an unknown id such as 0;
        // the catch leaves buttonPadding at 0.
        try {
            buttonPadding = getResources().getDimensionPixelSize(buttonPaddingId);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        int imageButtonImageWidth = attrArray.getResourceId(R.styleable.TitleBar_image_button_image_width, 0);
        if (imageButtonImageWidth != 0) {
            buttonImageWidth = getResources().getDimensionPixelSize(imageButtonImageWidth);
        }
        int backButtonWidthId = attrArray.getResourceId(R.styleable.TitleBar_image_back_button_width, 0);
        if (backButtonWidthId != 0) {
            backButtonWidth = getResources().getDimensionPixelSize(backButtonWidthId);
        }
        // Placed after the color and size are read because setTitle applies them when it first
        // creates the title view; a resource id of 0 still creates an empty title view.
        setTitle(titleResId);

        backImageShow = attrArray.getBoolean(R.styleable.TitleBar_back_image_show, false);
        backText = attrArray.getString(R.styleable.TitleBar_back_text);

        // The TypedArray is recycled only after every attribute has been read.
        attrArray.recycle();
    }

    public void setTitle(int titleResId) {
        // The title view is created on the first call only; later calls just replace the text.
        if (titleView == null) {
            titleView = new TextView(context);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            // -1 is RelativeLayout.TRUE, turning the rule on.
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            titleView.setLayoutParams(layoutParams);
            titleView.setIncludeFontPadding(false);
            titleView.setBackgroundColor(Color.TRANSPARENT);
            titleView.setGravity(Gravity.CENTER);
            titleView.setTextSize(titleTextSize);
            titleView.setTextColor(titleTextColor);
            // A hash-based id gives the view a usable id so sibling rules can refer to it.
            titleView.setId(titleView.hashCode());
            addView(titleView);
        }
        // A resource id of 0 leaves the current text unchanged.
        if (titleResId != 0) {
            titleView.setText(titleResId);
        }
    }

    public void addBackButton(OnClickListener listener) {
        if (backImageShow) {
            addBackImageButton(listener);
        } else {
            addBackTextButton(listener);
        }
    }

    private void addBackImageButton(OnClickListener listener) {
        // The button draws a left-pointing arrow; its width is backButtonWidth, so it is 0 wide
        // when that attribute is unset.
        View button = new TouchpadButton(context);
        LayoutParams layoutParams = new LayoutParams(backButtonWidth, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
        button.setLayoutParams(layoutParams);
        button.setId(button.hashCode());
        button.setOnClickListener(listener);
        addView(button);
        // A label is added to the right of the arrow only when the back_text attribute was given.
        if (backText != null) {
            addView(createBackTextView(button));
        }
    }

    private void addBackTextButton(OnClickListener listener) {
        // A null anchor makes the text view align to the parent's left edge and take the left
        // padding.
        View button = createBackTextView(null);
        button.setOnClickListener(listener);
        addView(button);
        // The fling gesture is wired up only when the app is debuggable.
        if (RemoteControlBaseApplication.isApkDebugable(getContext())) {
            button.setOnTouchListener(new TitleBarTouchListener(this));
        }
    }

    /**
     * Package-private so TitleBarTouchListener can feed it events; as a field initializer it runs
     * after the RelativeLayout constructor, so getContext() is already set.
     */
    GestureDetector gestureDetector = new GestureDetector(getContext(), new FlingListener(), null, false);

    private TextView createBackTextView(View anchor) {
        // Replaces backTextView on every call, so setBackText affects the most recently created
        // label.
        backTextView = new TextView(context);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        if (anchor != null) {
            lp.addRule(RelativeLayout.RIGHT_OF, anchor.getId());
        } else {
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
        }
        backTextView.setLayoutParams(lp);
        // Only the standalone label gets left padding; the label beside the arrow sits directly
        // right of it.
        if (anchor == null) {
            backTextView.setPadding(getResources().getDimensionPixelSize(R.dimen.toolbar_title_padding_left), 0, 0, 0);
        }
        backTextView.setGravity(Gravity.CENTER);
        backTextView.setText(backText);
        backTextView.setTextSize(titleTextSize);
        backTextView.setTextColor(Color.WHITE);
        backTextView.setId(backTextView.hashCode());
        return backTextView;
    }

    public void setBackText(int backTextRes) {
        // Does nothing until addBackButton has created a label.
        if (backTextView != null) {
            backTextView.setText(backTextRes);
        }
    }

    /**
     * Adds buttons from the edges inward: with two left calls A then B, A aligns to the parent's
     * left edge with a margin and B is placed RIGHT_OF A; right-side buttons mirror this with
     * LEFT_OF.
     */
    public ImageView addImageButton(int imageResId, boolean atLeft, OnClickListener listener) {
        ImageView button = new ImageView(context);
        LayoutParams lp = new LayoutParams(buttonImageWidth, LayoutParams.MATCH_PARENT);
        if (atLeft) {
            if (leftButtonId == 0) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
                // The left margin uses the toolbar_button_padding_right dimension as well.
                lp.leftMargin = getResources().getDimensionPixelSize(R.dimen.toolbar_button_padding_right);
            } else {
                lp.addRule(RelativeLayout.RIGHT_OF, leftButtonId);
            }
            // The hash-based id is both set on the view and recorded, so the next button on this
            // side can refer to it.
            button.setId(button.hashCode());
            leftButtonId = button.hashCode();
        } else {
            if (rightButtonId == 0) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
                lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.toolbar_button_padding_right);
            } else {
                lp.addRule(RelativeLayout.LEFT_OF, rightButtonId);
            }
            button.setId(button.hashCode());
            rightButtonId = button.hashCode();
        }
        button.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
        button.setLayoutParams(lp);
        button.setImageResource(imageResId);
        button.setOnClickListener(listener);
        addView(button);
        buttons.add(button);
        return button;
    }

    /**
     * Same chaining as addImageButton, but for a caller-made view; it also uses buttonImageWidth
     * as the width.
     */
    public void attachButton(View button, boolean atLeft, OnClickListener listener) {
        LayoutParams lp = new LayoutParams(buttonImageWidth, LayoutParams.MATCH_PARENT);
        // -1 is View.NO_ID; such views get a hash-based id so the next button can be laid out
        // against them.
        if (button.getId() == -1) {
            button.setId(button.hashCode());
        }
        if (atLeft) {
            if (leftButtonId == 0) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
                lp.leftMargin = getResources().getDimensionPixelSize(R.dimen.toolbar_button_padding_right);
            } else {
                lp.addRule(RelativeLayout.RIGHT_OF, leftButtonId);
            }
            leftButtonId = button.getId();
        } else {
            if (rightButtonId == 0) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
                lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.toolbar_button_padding_right);
            } else {
                lp.addRule(RelativeLayout.LEFT_OF, rightButtonId);
            }
            rightButtonId = button.getId();
        }
        button.setLayoutParams(lp);
        // A null listener keeps whatever click listener the view already has.
        if (listener != null) {
            button.setOnClickListener(listener);
        }
        addView(button);
        buttons.add(button);
    }

    private class TouchpadButton extends View {

        private Paint paint = new Paint();
        private Rect bounds;
        private int width, height;

        public TouchpadButton(Context context) {
            super(context);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            bounds = new Rect();
            paint.setColor(Color.WHITE);
            setBackgroundResource(R.drawable.link_main_touchpad_button);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Size is read on every draw, so bounds follows layout changes and is ready for the
            // touch test.
            width = getWidth();
            height = getHeight();
            // Stroke width is a twentieth of the width, by integer division: a 60 px wide button
            // uses 3 px.
            paint.setStrokeWidth(width / 20);
            bounds.set(0, 0, width, height);
            super.onDraw(canvas);
            // For 60x48 the arrow is a shaft from (20,24) to (40,24) plus heads to (30,16) and
            // (30,32), all meeting at the left point.
            canvas.drawLine(width / 3, height / 2, width * 2 / 3, height / 2, paint);
            canvas.drawLine(width / 3, height / 2, width / 2, height / 3, paint);
            canvas.drawLine(width / 3, height / 2, width / 2, height * 2 / 3, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // While pressed, the arrow is drawn in blue
                    paint.setColor(getResources().getColor(R.color.annotation_blue));
                    break;
                case MotionEvent.ACTION_MOVE:
                    // bounds starts empty and is only set in onDraw, so before the first draw
                    // every move counts as outside and resets the color.
                    if (bounds != null && bounds.contains((int) event.getX(), (int) event.getY())) {
                        break;
                    }
                    // Moved outside the button: fall through and reset the color
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    // When released, the arrow goes back to white
                    paint.setColor(Color.WHITE);
                    break;
            }
            // The color is only read in onDraw, so it shows at the next draw; super still handles
            // pressed state and click dispatch.
            return super.onTouchEvent(event);
        }
    }

    private class FlingListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            ToastUtil.showText(context, "clear");
            CacheStore.clear();
            MessagesManager.getInstance().markAllRead();
            // SimpleOnGestureListener's default onFling returns false.
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }
}
