/*
 * A rotating image button that steps its flash mode from OFF to AUTO to ON and back to OFF on each
 * click, swapping the icon to match, and reports the mode to a single ToggleChangeListener.
 * FlashClickListener calls cycleMode and then notifies the listener, reading the package-visible
 * mode and listener fields directly.
 */
package com.evrebex.liblink.view.camera;

import android.content.Context;
import android.util.AttributeSet;

import com.evrebex.liblink.R;

/**
 * 闪光灯切换按钮
 * 支持三种模式循环切换:自动 -> 常亮 -> 关闭
 */
public class FlashToggleButton extends RotateImageButton {

    /**
     * Starts at OFF, which matches the close icon set in init, so the first click moves to AUTO.
     */
    FlashMode mode = FlashMode.OFF;
    ToggleChangeListener listener;

    public FlashToggleButton(Context context) {
        this(context, null, 0);
    }

    public FlashToggleButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlashToggleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        // 设置初始图标(默认关闭状态)
        setImageResource(R.drawable.camera_flash_close);
        
        // 设置点击监听器
        setOnClickListener(new FlashClickListener(this));
        
        // 通知监听器初始状态
        if (listener != null) {
            listener.onModeChanged(mode);
        }
    }

    /**
     * 通知监听器模式改变
     */
    public void notifyListener() {
        // Sends the current mode again without changing it, and does nothing when no listener is
        // set.
        if (listener != null) {
            listener.onModeChanged(mode);
        }
    }

    /**
     * 切换闪光灯模式并更新图标
     * 循环顺序: 自动 -> 常亮 -> 关闭 -> 自动
     */
    final void cycleMode() {
        // Any value not matched falls into the OFF branch and becomes AUTO.
        switch (mode) {
            case AUTO:
                mode = FlashMode.ON;
                setImageResource(R.drawable.camera_flash_open);
                break;
                
            case ON:
                mode = FlashMode.OFF;
                setImageResource(R.drawable.camera_flash_close);
                break;
                
            case OFF:
            default:
                mode = FlashMode.AUTO;
                setImageResource(R.drawable.camera_flash_auto);
                break;
        }
    }

    /**
     * 设置模式改变监听器
     */
    public void setToggleChangeListener(ToggleChangeListener listener) {
        // Replaces any earlier listener and reports the current mode at once, so a newly set
        // listener is in step before any click.
        this.listener = listener;
        // 立即通知初始状态
        if (this.listener != null) {
            this.listener.onModeChanged(mode);
        }
    }

    /**
     * 模式改变监听器接口
     */
    public interface ToggleChangeListener {
        void onModeChanged(FlashMode mode);
    }
}
