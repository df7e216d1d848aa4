package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

// Stand-in for the Umeng notification click handler: the base of the app's handler, whose
// dealWithCustomAction a caller runs with a UMessage.
public class UmengNotificationClickHandler {

    public void dealWithCustomAction(Context context, UMessage msg) {
    }
}
