/*
 * Turns a tap on the no-device screen's QR control into a CameraEvent.QrCodeClickEvent posted on
 * the default EventBus, and leaves the reaction to whichever subscribers are registered.
 */
package com.evrebex.liblink.view.server;

import android.view.View;

import com.evrebex.liblink.event.CameraEvent;

import de.greenrobot.event.EventBus;

class NoDeviceQrClickListener implements View.OnClickListener {
    final NoDeviceView noDeviceView;

    NoDeviceQrClickListener(final NoDeviceView noDeviceView) {
        this.noDeviceView = noDeviceView;
    }

    @Override
    public void onClick(final View v) {
        EventBus.getDefault().post(CameraEvent.QrCodeClickEvent);
    }
}
