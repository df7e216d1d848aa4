/*
 * Posted to the UI thread by onProperty to add a discovered device to the server list. It first
 * copies lastSeen and ipAddress from the saved entry with the same MAC address.
 */
package com.evrebex.liblink.activities;

import com.evrebex.liblink.model.RemoteDevice;

class UserInfoUpdateRunnable implements Runnable {
    final RemoteControlActivity2 activity;
    final RemoteDevice user;

    UserInfoUpdateRunnable(RemoteControlActivity2 activity, RemoteDevice user) {
        this.activity = activity;
        this.user = user;
    }


    @Override
    public void run() {
        // Devices reported before the background load fills userInfoMap are not listed.
        if (activity.userInfoMap != null) {
            if (activity.userInfoMap.containsKey(user.getMacAddress())) {
                user.lastSeen = activity.userInfoMap.get(user.getMacAddress()).lastSeen;
                user.ipAddress = activity.userInfoMap.get(user.getMacAddress()).ipAddress;
            }
            user.setSortKey(System.currentTimeMillis());
            activity.serverDeviceView.addDevice(user);
        }
    }
}
