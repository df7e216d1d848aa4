/*
 * setEnabled() routes through setBackgroundColor(), so a subclass that overrides that method, as
 * CheckBoxView does, decides what the color change actually affects.
 */
package com.evrebex.liblink.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 可用时以可用状态色、不可用时以默认灰色作为背景的布局，动画过程中持续重绘。
 * */
public class EnabledColorLayout extends RelativeLayout {
    //不可用状态的默认色值
    final int disabledColor = Color.parseColor("#E2E2E2");
    /**
     * Written by subclasses; setEnabled(true) applies whatever value this holds at that moment.
     */
    int enabledColor;
    //是否处于触摸中
    public boolean touching=false;
    //是否正在播放动画
    boolean animating=false;

    public EnabledColorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setEnabled(boolean enabled){
        super.setEnabled(enabled);
        if(enabled) {
            setBackgroundColor(enabledColor);
        }
        else {
            setBackgroundColor(disabledColor);
        }
        invalidate();
    }

    @Override
    protected void onAnimationStart(){
        super.onAnimationStart();
        animating = true;
    }

    @Override
    protected  void  onAnimationEnd(){
        super.onAnimationEnd();
        animating = false;
    }

    /**
     * Each frame drawn while an animation runs requests the next one, so the layout keeps
     * repainting until onAnimationEnd() clears the flag.
     */
    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);
        //draw animation
        if(animating) invalidate();
    }
}
