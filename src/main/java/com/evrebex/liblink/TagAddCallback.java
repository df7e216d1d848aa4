/*
 * Result callback for adding a push tag. It only logs whether the add succeeded and ignores the
 * returned result object.
 */
package com.evrebex.liblink;

import android.util.Log;

import com.umeng.message.common.inter.ITagManager;
import com.umeng.message.tag.TagManager;

class TagAddCallback implements TagManager.TCallBack {
    final RemoteControlBaseApplication app;

    TagAddCallback(RemoteControlBaseApplication app) {
        this.app = app;
    }

    @Override
    public void onMessage(boolean isSuccess, ITagManager.Result arg1) {
        Log.e(this.app.TAG, "add tag result: " + isSuccess);
    }
}
