/*
 * Lists the mirroring states that ScreenCaptureController keeps and reports to its StateListener.
 */
package com.evrebex.liblink.manager.mirror.capture;

public interface MirrorStates {

    enum MirrorState {
        Unknow,
        Connecting,
        Connected,
        Disconnected,
        NetworkError,
        EncoderError
    }
}
