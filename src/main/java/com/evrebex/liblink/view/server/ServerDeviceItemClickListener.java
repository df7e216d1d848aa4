/*
 * Reacts to a tap on a listed server device: it clears the cached SSID-verification entry, logs a
 * selection event and hands the tapped RemoteDevice to the view's event listener, if one is set.
 */
package com.evrebex.liblink.view.server;

import android.view.View;
import android.widget.AdapterView;

import com.evrebex.liblink.model.RemoteDevice;
import com.evrebex.liblink.util.CacheStore;
import com.evrebex.liblink.util.EventTracker;

class ServerDeviceItemClickListener implements AdapterView.OnItemClickListener {
    final ServerDeviceView serverDeviceView;

    ServerDeviceItemClickListener(final ServerDeviceView serverDeviceView) {
        this.serverDeviceView = serverDeviceView;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {
        CacheStore.remove("KEY_VERIFY_SSID");
        EventTracker.onEvent(serverDeviceView.getContext(), "SelectDevice");
        // The adapter position indexes the view's devices list directly, and the element is cast
        // to RemoteDevice.
        final RemoteDevice device = (RemoteDevice) serverDeviceView.devices.get(position);
        if (serverDeviceView.eventListener != null) {
            serverDeviceView.eventListener.onDeviceAdded(device);
        }
    }
}
