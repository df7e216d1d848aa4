/*
 * Runs on the thread that loadUserInfoMap starts, replacing userInfoMap with the servers loaded
 * from passwordStore.
 */
package com.evrebex.liblink.activities;

class LoadUserMapRunnable implements Runnable {
    final RemoteControlActivity2 activity;

    LoadUserMapRunnable(RemoteControlActivity2 activity) {
        this.activity = activity;
    }


    @Override
    public void run() {
        activity.userInfoMap = activity.passwordStore.loadServers();
    }


}
