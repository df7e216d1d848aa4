/*
 * Two scan-related constants used as plain values without fields.
 */
package com.evrebex.liblink.event;

public enum ScanEvent {
    DETECT_PAPER,
    NHANCE_XX_FOR_CUT
}
