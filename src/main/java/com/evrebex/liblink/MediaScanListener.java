/*
 * After a media scan completes, clears the cached file lists, clears the application's loading
 * flag and broadcasts that scanning has finished. The flag is reset before the broadcast, so
 * anything reacting to it sees loading already off.
 */
package com.evrebex.liblink;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.evrebex.liblink.util.LinkFileManager;

class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
    final SdCardRemovedReceiver owner;

    MediaScanListener(SdCardRemovedReceiver owner) {
        this.owner = owner;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        LinkFileManager.getInstance().clearLists();
        RemoteControlBaseApplication.mIsLoading = false;
        this.owner.app.sendScanningFinishCast();
    }
}
