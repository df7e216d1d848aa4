/*
 * Eight navigation and pen-annotation key constants, plain values without fields.
 */
package com.evrebex.liblink.event;

public enum NavigationKey {
    QUIT,
    KEYBOARD,
    PEN_RED,
    PEN_YELLOW,
    PEN_BLUE,
    UNDO,
    CLEAR_ANNOTATION,
    EXIT_PAINT
}
