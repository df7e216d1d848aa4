/*
 * Fifteen constants; PEN_RED through EXIT_PAINT share names with NavigationKey and RemoteKey, but
 * each belongs to a distinct enum type.
 */
package com.evrebex.liblink.event;

/**
 * @ClassName: PresentationCommand
 * @Description: 在展示ppt，word等文档时，用户可以执行的操作
 */
public enum PresentationCommand {
    PAGE,
    STOP_PRESENTATION,
    CAMERA,
    ANNOTATION,
    LASER_PEN,
    SPOT_LIGHT,
    SHOW_MEDAL,
    BACK_TO_MULTI,
    RESET,
    PEN_RED,
    PEN_YELLOW,
    PEN_BLUE,
    UNDO,
    CLEAR_ANNOTATION,
    EXIT_PAINT
}
