package com.renvivex.libscreencamera.callback;

/**
 * Listener that to notify events occurred in an encoder.
 */
public interface RecordListener {
    /**
     * Triggered when an error occurred.
     * @param error error code
     * @param msg error message
     */
    void onError(int error, String msg);

    /**
     * Triggered on acquiring a key frame.
     * @param result Frame data
     * @param length Frame size
     */
    void onFrame(byte[] result, int length);

    /**
     * Triggered on acquiring a configuration-frame.
     * @param result Frame data
     * @param length Frame size
     */
    void onConfigFrame(byte[] result, int length);
}
