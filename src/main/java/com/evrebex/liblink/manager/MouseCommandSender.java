/*
 * Turns pointer actions into five-byte packets sent through the CommandManager singleton, each
 * public method sending one fixed command byte. Only the two move methods carry coordinates; the
 * others send zeros.
 */
package com.evrebex.liblink.manager;

import com.evrebex.liblink.link.CommandManager;
import com.evrebex.liblink.util.ByteEncoder;

public class MouseCommandSender {
    /**
     * Taken once from CommandManager.getInstance() in the constructor.
     */
    private CommandManager connection;
    
    private final int oneCode = 1;
    private final int twoCode = 2;
    private final int threeCode = 3;
    private final int fourCode = 4;
    private final int fiveCode = 5;

    public MouseCommandSender() {
        this.connection = CommandManager.getInstance();
    }

    public void sendPressDown() {
        sendCommand((byte) -111, 0, 0);
    }

    public void sendPressUp() {
        sendCommand((byte) -109, 0, 0);
    }

    /** A tap on the pad: press down, then up. */
    public void click() {
        sendPressDown();
        sendPressUp();
    }

    public void sendLongPress() {
        sendCommand((byte) -107, 0, 0);
    }

    public void sendDoubleTap() {
        sendCommand((byte) -106, 0, 0);
    }

    public void sendCancelTouch() {
        sendCommand((byte) -108, 0, 0);
    }

    public void sendSwipeEnd() {
        sendCommand((byte) -105, 0, 0);
    }

    public void sendScrollEnd() {
        sendCommand((byte) -103, 0, 0);
    }

    public void sendMoveTo(int x, int y) {
        sendCommand((byte) -110, x, y);
    }

    /**
     * Coordinates are multiplied by four before encoding, so (3, -2) goes out as (12, -8).
     */
    public void sendMoveScaled(int x, int y) {
        sendCommand((byte) -104, x * 4, y * 4);
    }
    
    // Packet layout: command byte, then two bytes for x and two bytes for y
    private void sendCommand(byte cmd, int x, int y) {
        // Byte 0 holds cmd. Only the first two bytes of each intToBytes result are copied, so
        // which half of the int is sent depends on ByteEncoder's byte order.
        byte[] array = new byte[5];
        array[0] = cmd;
        byte[] byteX = ByteEncoder.intToBytes(x);
        byte[] byteY = ByteEncoder.intToBytes(y);
        System.arraycopy(byteX, 0, array, 1, 2);
        System.arraycopy(byteY, 0, array, 3, 2);
        connection.sendBytes(array, false);
    }
}
