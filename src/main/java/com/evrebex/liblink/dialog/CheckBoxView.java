/*
 * A touch-driven checkbox made of a drawn square box with a label to its right, inside a layout
 * whose background follows the enabled state. The outer view handles touches and holds the checked
 * flag. The inner box view reads that flag both to pick its background and to decide whether to
 * draw the tick bitmap. Any change to checked must therefore be followed by updateBackground() and
 * a redraw, as setChecked() and onTouchEvent() do. The single listener hears only changes made by
 * touch, not those made through setChecked().
 */
package com.evrebex.liblink.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evrebex.liblink.R;
import com.evrebex.liblink.util.DimenUtils;

public class CheckBoxView extends EnabledColorLayout {

    public interface OnCheckedChangeListener{
        void onCheckedChanged(CheckBoxView checkBoxView, boolean isChecked);
    }

    //是否按下
    private boolean pressed=false;
    //是否选中
    private boolean checked=false;

    private CheckDrawView boxView;

    private TextView labelView;

    /**
     * Fill color for the checked box; it is read each time updateBackground() runs, so a new value
     * shows at the next state change.
     */
    private int checkedColor;

    private OnCheckedChangeListener checkListener;

    public CheckBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    protected void init(){
        //用Shape文件绘制选项框背景
        setBackgroundResource(R.drawable.background_checkbox);
        checkedColor = getResources().getColor(R.color.annotation_blue);
        setMinimumHeight(DimenUtils.dpToPx(48.0F, getResources()));
        setMinimumWidth(DimenUtils.dpToPx(48.0F, getResources()));
        setPressed(false);

        boxView = new CheckDrawView(getContext());
        // The box needs an id so that the label can be placed to its right with RIGHT_OF.
        boxView.setId((int) System.currentTimeMillis());
        LayoutParams p = new LayoutParams(DimenUtils.dpToPx(20.0F, getResources()), DimenUtils.dpToPx(20.0F, getResources()));
        p.addRule(CENTER_VERTICAL, -1);
        boxView.setLayoutParams(p);
        addView(boxView);

        labelView = new TextView(getContext());
        LayoutParams textparams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        //将文字放到Icon的右侧，在Icon中轴线
        textparams.addRule(RIGHT_OF, boxView.getId());
        textparams.addRule(CENTER_VERTICAL, -1);
        // The 10 is in pixels, not dp, so the gap between box and label does not scale with screen
        // density.
        textparams.setMargins(10, 0, 0, 0);
        labelView.setLayoutParams(textparams);

        addView(labelView);
    }

    public void setText(int resId) {
        labelView.setText(resId);
    }

    @Override
    public void invalidate(){
        // The inner box is redrawn as well, so its tick reflects the current checked value.
        boxView.invalidate();
        super.invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        // Every event is consumed by returning true, whether or not the view is enabled, so
        // touches never reach views beneath it.
        invalidate();
        if(isEnabled()) {
            touching = true;
            // The state flips, and the listener hears of it, only when the release is inside the
            // view; a release outside just clears the pressed look.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                pressed = false;
                // don't notify the listener when the touch ends outside the view
                if (event.getX() <= getWidth() && event.getX() >= 0 && event.getY() <= getHeight() && event.getY() >= 0) {
                    checked = !checked;
                    touching = false;
                    if(checkListener != null)
                      checkListener.onCheckedChanged(CheckBoxView.this, checked);
                }
                boxView.updateBackground();
            }
        }
        return true;
    }

    /**
     * The color is kept as the checked fill rather than passed to the layout background. Because
     * EnabledColorLayout.setEnabled() calls this method, disabling turns the checked fill into the
     * disabled gray and enabling puts enabledColor back.
     */
    @Override
    public void setBackgroundColor(int color) {
        this.checkedColor = color;
        //可用时同时作为可用状态色
        if(isEnabled())
            enabledColor = this.checkedColor;
    }

    public void setChecked(boolean check) {
        this.checked = check;
        // Clears any pressed look before the box background and tick are refreshed.
        setPressed(false);
        boxView.updateBackground();
        invalidate();
    }

    public boolean isChecked() {
        return this.checked;
    }

    /**
     * 设置事件监听
     * */
    public void setOncheckListener(OnCheckedChangeListener checkListener) {
        this.checkListener = checkListener;
    }


    class CheckDrawView extends View{
        //打对勾的图片
        Bitmap checkedBitmap;
        public CheckDrawView(Context context) {
            super(context);
            setBackgroundResource(R.drawable.background_checkbox_uncheck);
            checkedBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.link_check_box_is_checked);
        }

        /**
         * The checked background is a layer list whose shape layer is recolored with checkedColor
         * on every update.
         */
        public void updateBackground() {
            if (!checked) {
                setBackgroundResource(R.drawable.background_checkbox_uncheck);
            } else {
                setBackgroundResource(R.drawable.background_checkbox_check);
                ((GradientDrawable)((LayerDrawable)getBackground()).findDrawableByLayerId(R.id.shape_bacground)).setColor(checkedColor);
            }
        }


        @Override
        protected void onDraw(Canvas canvas){
            super.onDraw(canvas);
            if(checked) {
                canvas.drawBitmap(checkedBitmap, buildMatrix(), null);
            }
        }

        /**
         * The tick is scaled so that its width fills the box, then shifted down to centre it
         * vertically. For a 60x60 box and a 40x30 bitmap the scale is 1.5 and the scaled height is
         * 45, so the offset is (60 - 45) / 2 = 7 after truncation.
         */
        private Matrix buildMatrix() {
            Matrix m = new Matrix();
            //宽度为0（尚未测量）时不做变换
            if(getWidth()!=0) {
                float scale = (float) getWidth() / (float) checkedBitmap.getWidth();
                m.postScale(scale, scale);
                int sh = getHeight();
                int dh = (int) ((sh - checkedBitmap.getHeight() * scale) / 2f);
                m.postTranslate(0, dh);
            }
            return m;
        }
    }
}
