/*
 * File-transfer report made of a TransmitStatus, an int code and the FileRecord involved; all
 * three are public and stay null or 0 until the sender assigns them.
 */
package com.evrebex.liblink.event;

import com.evrebex.liblink.model.FileRecord;

public class TransmitEvent {
    public static enum TransmitStatus {
        REQUEST_TIMEOUT,
        REQUEST_FAILED,
        PROCESS_UPDATE,
        TRANSMIT_SUCCESS,
        TRANSMIT_FAILED,
        UNKNOWN_FAILED
    }

    public TransmitStatus status;
    public int code;
    public FileRecord model;
}
