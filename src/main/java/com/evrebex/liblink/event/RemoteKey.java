/*
 * Seventeen key constants; compared with PresentationCommand it adds ROTATION, CANCEL_UPLOADING
 * and INSERT_INTO_EN and has no PAGE.
 */
package com.evrebex.liblink.event;

public enum RemoteKey {
    CANCEL_UPLOADING,
    INSERT_INTO_EN,
    STOP_PRESENTATION,
    CAMERA,
    ANNOTATION,
    LASER_PEN,
    SPOT_LIGHT,
    SHOW_MEDAL,
    ROTATION,
    BACK_TO_MULTI,
    RESET,
    PEN_RED,
    PEN_YELLOW,
    PEN_BLUE,
    UNDO,
    CLEAR_ANNOTATION,
    EXIT_PAINT

}
