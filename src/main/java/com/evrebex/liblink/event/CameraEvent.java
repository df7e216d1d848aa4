/*
 * Seven camera-related constants with no fields; each value is told apart by identity alone.
 */
package com.evrebex.liblink.event;

//摄像头类型事件
public enum CameraEvent {
    QrCodeClickEvent,
    CameraFlingEvent,
    ImageTapEvent,
    CameraZeroRotationEvent,
    CameraOnceRotationEvent,
    CameraTwiceRotationEvent,
    CameraTriRotationEvent
}
