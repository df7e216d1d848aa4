/*
 * Posts CameraEvent.QrCodeClickEvent on the default EventBus when the server device view's QR
 * control is tapped, the same event the no-device screen posts.
 */
package com.evrebex.liblink.view.server;

import android.view.View;

import com.evrebex.liblink.event.CameraEvent;

import de.greenrobot.event.EventBus;

class ServerQrClickListener implements View.OnClickListener {
    final ServerDeviceView serverDeviceView;

    ServerQrClickListener(ServerDeviceView serverDeviceView) {
        this.serverDeviceView = serverDeviceView;
    }

    @Override
    public void onClick(final View v) {
        EventBus.getDefault().post(CameraEvent.QrCodeClickEvent);
    }
}
