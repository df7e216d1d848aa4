package com.evrebex.liblink.view.camera;

/**
 * 闪光灯模式枚举
 * - AUTO: 自动
 * - ON: 开
 * - OFF: 关
 */
public enum FlashMode {
    /**
     * Declaration order only sets ordinal. FlashToggleButton decides the cycle order.
     */
    AUTO,   // 自动模式
    ON,     // 常亮模式
    OFF     // 关闭模式
}
