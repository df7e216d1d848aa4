/*
 * Contract shared by the sync controllers; implementations post delayed messages to the Handler
 * given by setHandler, so it must be set before any call that posts one.
 */
package com.evrebex.liblink.manager.sync;

import android.os.Handler;

public interface SyncController {

    void startSync();

    void onRemoteChange(boolean remote);

    void pause();

    void resume();

    void onSlideChanged(int slide);

    void sendState(boolean freeze);

    void resetSeq();

    void setHandler(Handler handler);

    void setPlaying(boolean playing);
}
