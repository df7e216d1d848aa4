package com.evrebex.liblink;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evrebex.liblink.util.FileIo;
import com.evrebex.liblink.util.PathConfig;

/**
 * On an SD card change, rescans the app folder; MediaScanListener ends the loading state.
 */
class SdCardRemovedReceiver extends BroadcastReceiver {
    final RemoteControlBaseApplication app;

    SdCardRemovedReceiver(RemoteControlBaseApplication app) {
        this.app = app;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        RemoteControlBaseApplication.mIsLoading = true;
        FileIo.scanFolder(PathConfig.ROOT_DIR, context, new MediaScanListener(this));
    }
}
