/*
 * Shows a full-size guide overlay for the insert action: an instruction text, a highlight image
 * stretched over a target rectangle, and an arrow bitmap drawn from the text toward that
 * rectangle. init inflates the layout, fills the parent, and decodes both arrow bitmaps up front.
 * setTargetRect stores the rectangle, positions the text and highlight for the current
 * orientation, and schedules a redraw. onDraw then picks the landscape or portrait arrow by
 * comparing width to height, and draws nothing until a target rect has been set.
 */
package com.evrebex.liblink.view.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrebex.liblink.DisplayHelper;
import com.evrebex.liblink.R;

/**
 * 插入操作的引导界面：指示文字、高亮线和箭头.
 */
public class EnInsertionView extends RelativeLayout {

    private Paint paint;

    /**
     * Null until setTargetRect is called, which keeps onDraw from drawing an arrow; its
     * coordinates are used directly as this view's own x/y for both the highlight and the arrow.
     */
    private Rect targetRect;

    private Bitmap arrowLandBitmap;
    private Bitmap arrowPortBitmap;

    /**
     * Reused on every draw so onDraw allocates nothing; each draw method overwrites all four edges
     * before drawing.
     */
    private RectF arrowRect = new RectF();

    private ImageView highlightLine;

    private TextView indicatorText;

    public EnInsertionView(Context context) {
        this(context, null);
    }

    public EnInsertionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EnInsertionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // A ViewGroup skips onDraw by default, so this flag must be cleared for the arrow to be
        // painted.
        setWillNotDraw(false);
        inflate(context, R.layout.link_image_en_insertion_layout, this);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3 * DisplayHelper.density);
        setBackgroundColor(getResources().getColor(R.color.cover_transparent));
        indicatorText = (TextView) findViewById(R.id.link_image_tool_en_insertion_indicator_text_view);
        highlightLine = (ImageView) findViewById(R.id.link_image_tool_en_insertion_high_line_view);

        RelativeLayout.LayoutParams parms = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        this.setLayoutParams(parms);

        arrowLandBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.link_image_tool_en_insertion_arrow_land);
        arrowPortBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.link_image_tool_en_insertion_arrow_port);
    }

    public void setIndicatorText(@StringRes int textRes) {
        indicatorText.setText(textRes);
    }

    public void setHighlightResource(@DrawableRes int resId, Rect r) {
        highlightLine.setImageResource(resId);
    }

    public void setTargetRect(Rect targetRect) {
        this.targetRect = targetRect;

        RelativeLayout.LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Orientation is judged from this view's current size, so a call made before layout (width
        // and height both 0) takes the portrait branch.
        if (getWidth() > getHeight()) {
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else {
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.link_image_viewer_en_indicator_margin_bottom));
        }
        indicatorText.setLayoutParams(layoutParams);

        // The highlight is moved to the target's top-left corner and resized to the target's exact
        // width and height.
        highlightLine.setX(targetRect.left);
        highlightLine.setY(targetRect.top);
        ViewGroup.LayoutParams params = highlightLine.getLayoutParams();
        params.width = targetRect.width();
        params.height = targetRect.height();
        highlightLine.setLayoutParams(params);

        // The redraw runs 100 ms later rather than at once, giving the new text and highlight
        // layout params time to be applied before onDraw reads the text's height and position.
        postInvalidateDelayed(100);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (targetRect != null && arrowLandBitmap != null) {
            if (getWidth() > getHeight()) { // 横屏
                drawLandArrow(canvas);
            } else {
                drawPortArrow(canvas);
            }
        }
    }

    private void drawLandArrow(Canvas canvas) {
        // The landscape arrow runs from 10dp below the centred text (half the view height plus the
        // text height) down to 10dp past the target's top edge, with its right edge on the
        // target's horizontal centre.
        arrowRect.top = getHeight() / 2 + indicatorText.getHeight() + DisplayHelper.density * 10;
        arrowRect.right = (targetRect.left + targetRect.right) / 2;
        arrowRect.bottom = targetRect.top + DisplayHelper.density * 10;
        // Width is scaled from the bitmap's aspect ratio, in float math because the rect fields
        // are floats: for a 40x80 bitmap with top 500 and bottom 700, width is 200*40/80 = 100, so
        // left = right - 100.
        arrowRect.left = arrowRect.right - (arrowRect.bottom - arrowRect.top) * arrowLandBitmap.getWidth() / arrowLandBitmap.getHeight();
        canvas.drawBitmap(arrowLandBitmap, null, arrowRect, null);
    }

    private void drawPortArrow(Canvas canvas) {
        arrowRect.left = (targetRect.left + targetRect.right) / 2;
        // The portrait arrow starts 10dp below the text's actual y position, puts its left edge on
        // the target's centre, and grows rightwards by the same aspect-ratio rule.
        arrowRect.top = indicatorText.getY() + indicatorText.getHeight() + DisplayHelper.density * 10;
        arrowRect.bottom = targetRect.top + DisplayHelper.density * 10;
        arrowRect.right = arrowRect.left + (arrowRect.bottom - arrowRect.top) * arrowPortBitmap.getWidth() / arrowPortBitmap.getHeight();
        canvas.drawBitmap(arrowPortBitmap, null, arrowRect, null);
    }

}
