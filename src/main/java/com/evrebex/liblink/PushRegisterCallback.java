/*
 * When push registration succeeds, stores the returned device id in the application's mUPushID
 * field and persists it through saveUPushID. On failure it only logs the error code and message,
 * run together.
 */
package com.evrebex.liblink;

import android.util.Log;

import com.umeng.message.IUmengRegisterCallback;

class PushRegisterCallback implements IUmengRegisterCallback {
    final RemoteControlBaseApplication app;

    PushRegisterCallback(RemoteControlBaseApplication app) {
        this.app = app;
    }

    @Override
    public void onSuccess(String id) {
        this.app.mUPushID = id;
        this.app.saveUPushID(id);
        Log.e(this.app.TAG, "push saveUPushID id: " + id);
    }

    @Override
    public void onFailure(String errCode, String errMsg) {
        Log.e(this.app.TAG, "push onFailure: " + errCode + errMsg);
    }
}
