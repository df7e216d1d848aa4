/*
 * On a configuration-change broadcast, while the controller is in the Connecting state that
 * startCapture sets, passes the current display width and height to setEncodeSize, which hands
 * them to the recorder's changeRotation.
 */
package com.evrebex.liblink.manager.mirror.capture;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;


class ConfigChangeReceiver extends BroadcastReceiver {

    final ScreenCaptureController captureController;

    ConfigChangeReceiver(ScreenCaptureController screenCaptureController) {
        this.captureController = screenCaptureController;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (captureController.state == MirrorStates.MirrorState.Connecting) {
            // 主动获取屏幕宽高设置修改主动获取屏幕宽高大小为实时调整
            captureController.setEncodeSize(DisplaySizeHelper.getDisplaySize(context).x,
                    DisplaySizeHelper.getDisplaySize(context).y);
        }
    }
}
