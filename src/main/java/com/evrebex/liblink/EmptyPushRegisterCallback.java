/*
 * Registration callback that ignores both success and failure. The application reference is stored
 * but not read here, unlike PushRegisterCallback, which saves the id.
 */
package com.evrebex.liblink;

import com.umeng.message.IUmengRegisterCallback;

class EmptyPushRegisterCallback implements IUmengRegisterCallback {
    final RemoteControlBaseApplication app;

    EmptyPushRegisterCallback(RemoteControlBaseApplication app) {
        this.app = app;
    }

    @Override
    public void onSuccess(String str) {
    }

    @Override
    public void onFailure(String str, String str2) {
    }
}
