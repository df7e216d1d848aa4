/*
 * Eight tool-state constants, including HIDE and MULTIPLE_UNDO, with no fields.
 */
package com.evrebex.liblink.event;

public enum ToolEvent {
    LASER_PEN,
    SPOT_LIGHT,
    SPOT_LIGHT_OLD,
    HIDE,
    MULTIPLE_UNDO,
    ANNOTATION,
    BACK_TO_MULTI,
    EXIT_PAINT
}
