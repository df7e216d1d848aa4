/*
 * Click handler for a FlashToggleButton: each click advances the button's flash mode and icon,
 * then reports the new mode to the button's listener if one is set.
 */
package com.evrebex.liblink.view.camera;

import android.view.View;

/**
 * 闪光灯按钮点击监听器
 */
class FlashClickListener implements View.OnClickListener {
    
    final FlashToggleButton button;

    FlashClickListener(FlashToggleButton button) {
        this.button = button;
    }

    @Override
    public void onClick(View view) {
        // 切换模式
        button.cycleMode();
        
        // 通知监听器
        if (button.listener != null) {
            button.listener.onModeChanged(button.mode);
        }
    }
}
