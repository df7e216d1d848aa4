/*
 * An ImageButton that animates its rotation to each angle reported through SelectionListener. It
 * subscribes to the hosting BaseCameraActivity while attached to a window and unsubscribes on
 * detach, so only buttons placed in that activity turn.
 */
package com.evrebex.liblink.view.camera;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.evrebex.liblink.activities.BaseCameraActivity;
import com.evrebex.liblink.callback.SelectionListener;

/**
 * 旋转图像按钮
 * 根据回调的角度旋转
 */
public class RotateImageButton extends ImageButton implements SelectionListener {

    private Context hostContext;

    public RotateImageButton(Context context) {
        this(context, null, 0);
    }

    public RotateImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RotateImageButton(Context context, AttributeSet attrs, int defStyle) {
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
        // Rotates about the view's default pivot over 300 ms; unlike RotateButton, it keeps no
        // target angle and animates even while hidden.
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(
                this,
                PropertyValuesHolder.ofFloat("rotation", start, end)
        );
        animator.setDuration(300);
        animator.start();
    }

    /**
     * 旋转角度回调
     */
    @Override
    public void onSelected(int degrees) {
        // Starting from getRotation means an angle that arrives mid-animation continues from the
        // current position; if a turn from 0 to 90 is at 45 when 0 arrives, it animates from 45
        // back to 0.
        animateRotation(getRotation(), degrees);
    }
}
