/*
 * A Button that turns to each angle reported through SelectionListener, animating over 300 ms
 * while visible. It registers with the hosting BaseCameraActivity while attached to a window and
 * unregisters on detach, so under any other context it gets no angle updates. An angle received
 * while the button is hidden is stored and applied without animation when the button is made
 * visible.
 */
package com.evrebex.liblink.view.camera;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.evrebex.liblink.activities.BaseCameraActivity;
import com.evrebex.liblink.callback.SelectionListener;

/**
 * 旋转按钮
 * 根据回调的角度旋转
 */
public class RotateButton extends Button implements SelectionListener {

    private Context hostContext;
    /**
     * -1 means no angle has been received yet, so setVisibility leaves the rotation alone.
     */
    private int targetRotation = -1;

    public RotateButton(Context context) {
        this(context, null, 0);
    }

    public RotateButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RotateButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        hostContext = context;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 注册旋转监听器
        if (hostContext instanceof BaseCameraActivity) {
            ((BaseCameraActivity) hostContext).addListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 移除旋转监听器
        if (hostContext instanceof BaseCameraActivity) {
            ((BaseCameraActivity) hostContext).removeListener(this);
        }
    }

    /**
     * 动画旋转
     */
    private void animateRotation(float start, float end) {
        // The pivot is placed at the centre so the button turns in place; integer division rounds
        // odd sizes down, so a width of 75 gives a pivot of 37.
        setPivotX(getWidth() / 2);
        setPivotY(getHeight() / 2);
        
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(
                this,
                PropertyValuesHolder.ofFloat("rotation", start, end)
        );
        animator.setDuration(300);
        animator.start();
    }

    /**
     * 设置可见性,同时恢复旋转角度
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        
        // 恢复之前设置的旋转角度
        if (getVisibility() == View.VISIBLE && targetRotation != -1) {
            // Snaps straight to the stored angle without animation, for example when a hidden
            // button received 90 degrees.
            setRotation(targetRotation);
        }
    }

    /**
     * 旋转角度回调
     */
    @Override
    public void onSelected(int degrees) {
        targetRotation = degrees;
        
        // 只在可见时执行动画
        if (getVisibility() == View.VISIBLE) {
            // The animation starts from the current rotation, so a call made during another
            // animation continues from where that one has reached.
            animateRotation(getRotation(), degrees);
        }
    }
}
