/*
 * Counts logo clicks in the owner's clickCount; the fifth click shows a toast with
 * DeviceIdUtil.getMacAddress and sets the count back to zero.
 */
package com.evrebex.liblink.ui;

import android.view.View;

import com.evrebex.liblink.util.DeviceIdUtil;
import com.evrebex.liblink.view.ToastHelper;

class LogoClickListener implements View.OnClickListener {
    final AboutFragment fragment;

    LogoClickListener(AboutFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // 连续点击5次显示设备信息，间隔超过1秒则重新计数
        fragment.clickCount++;
        if (fragment.clickCount == 5) {
            String urdcMac = DeviceIdUtil.getMacAddress(fragment.getActivity());
            ToastHelper.showToast(fragment.getActivity(), urdcMac);
            fragment.clickCount = 0;
        } else {
            // Each click that is not the fifth removes any pending 0x123 and posts a new one a
            // second later, so a pause of more than a second lets AboutHandler zero clickCount.
            fragment.handler.removeMessages(0x123);
            fragment.handler.sendEmptyMessageDelayed(0x123, 1000);
        }
    }
}
