/*
 * Receives each MirrorState that the capture controller reports.
 */
package com.evrebex.liblink.manager.mirror.capture;

public interface StateListener {
    void onStateChanged(MirrorStates.MirrorState state);
}
