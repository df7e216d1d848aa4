/*
 * Lists the device categories: phone, tablet and teaching device.
 */
package com.evrebex.liblink.config;

public enum  DeviceType {
    /**
     * 手机
     */
    PHONE,
    /**
     * 平板
     */
    PAD,
    /**
     * 教学
     */
    TEACH
}
