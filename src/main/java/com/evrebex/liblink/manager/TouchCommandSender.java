/*
 * Turns touch positions and a few input actions into commands for the shared CommandManager. Text
 * input, gesture cancel and end, and named keys go out as JSON text with act 2. Touches go out as
 * binary packets: one command byte followed by a two-byte x and y, optionally with a three-byte
 * pressure field or a two-byte extra field. Positions are first mapped into a 0 to 65535 space in
 * one of three ways: against the remote screen quad from H264JNI, in proportion to a given size,
 * or within a RectF. clampX pulls near misses onto the edge while clampY pins any value into
 * range, and most senders check the range again before building the packet.
 */
package com.evrebex.liblink.manager;

import android.graphics.Point;
import android.graphics.RectF;

import com.evrebex.liblink.DisplayHelper;
import com.evrebex.liblink.jni.H264JNI;
import com.evrebex.liblink.link.CommandManager;
import com.evrebex.liblink.util.ByteEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class TouchCommandSender {

    /**
     * Holds the last clamped point from sendTouchOptionalExtra; no other method here updates it.
     */
    private Point lastPoint = new Point(0, 0);

    private final int actionCode = 2;

    private final int touchDownCmd = 5;
    private final int touchMoveCmd = 3;
    private final int touchUpCmd = 1;

    /**
     * Used as a base value: sendCancelGesture sends cmd 3 * 2 = 6 and sendEndGesture sends cmd 3 +
     * 1 = 4.
     */
    private final int tapCmd = 3;
    private final int longPressCmd = 5;
    private final int keyCmd = 2;

    /**
     * Upper bound of the mapped space, the largest value a two-byte unsigned field can hold.
     */
    private final int maxCoordinate = 65535;
    /**
     * Negative tolerance for clampX; its upper tolerance is the literal 1000 written there.
     */
    private final int clampThreshold = 1000;

    private final String stringKey = "string";
    private final String keyName = "key";

    private CommandManager commandSender;

    public TouchCommandSender() {
        this.commandSender = CommandManager.getInstance();
    }

    /**
     * Sends two bytes, the command and the low eight bits of writeback, so writeback 300 goes out
     * as 44.
     */
    public void sendByteValue(byte actCmd, int writeback) {
        byte[] commandBuffer = new byte[]{
                actCmd, (byte) (writeback & 0xff)
        };

        this.commandSender.sendBytes(commandBuffer, false);
    }

    /**
     * Passes true as sendText's second argument, while the gesture and key commands here pass
     * false.
     */
    public void sendString(String msg) {
        String jsonKey = "";
        JSONObject json = new JSONObject();

        try {
            json.put("act", actionCode);
            json.put("cmd", 1);
            json.put(stringKey, msg);
            jsonKey = json.toString();
        }
        catch(JSONException jsonException) {
            jsonException.printStackTrace();
        }

        this.commandSender.sendText(jsonKey, true);
    }

    public void sendCancelGesture() {
        String jsonKey = "";
        JSONObject json = new JSONObject();

        try {
            json.put("act", actionCode);
            json.put("cmd", tapCmd * 2);
            jsonKey = json.toString();
        }
        catch(JSONException jsonException) {
            jsonException.printStackTrace();
        }

        this.commandSender.sendText(jsonKey, false);
    }

    public void sendEndGesture() {
        String jsonKey = "";
        JSONObject json = new JSONObject();

        try {
            json.put("act", actionCode);
            json.put("cmd", tapCmd + 1);
            jsonKey = json.toString();
        }
        catch(JSONException jsonException) {
            jsonException.printStackTrace();
        }

        this.commandSender.sendText(jsonKey, false);
    }

    public void sendSwitchWindow() {
        String jsonKey = "";
        final String switchWindow = "switch_window";
        JSONObject json = new JSONObject();

        try {
            json.put("act", actionCode);
            json.put("cmd", keyCmd);
            json.put(keyName, switchWindow);
            jsonKey = json.toString();
        }
        catch(JSONException jsonException) {
            jsonException.printStackTrace();
        }

        this.commandSender.sendText(jsonKey, false);
    }

    /**
     * Direct show-desktop request (servers from 3.0C); the key name is modelled on
     * switch_window, as the server's name for it is not in this code.
     */
    public void returnToDesktop() {
        String jsonKey = "";
        JSONObject json = new JSONObject();

        try {
            json.put("act", actionCode);
            json.put("cmd", keyCmd);
            json.put(keyName, "show_desktop");
            jsonKey = json.toString();
        }
        catch(JSONException jsonException) {
            jsonException.printStackTrace();
        }

        this.commandSender.sendText(jsonKey, false);
    }

    /**
     * Five-byte packet: the command at index 0, x at 1 and 2, and y at 3 and 4, each encoded by
     * ByteEncoder.toTwoBytes.
     */
    public void sendTouchCoords(byte actCmd, int xAxis, int yAxis) {
        byte[] xBytes = ByteEncoder.toTwoBytes(xAxis);
        byte[] yBytes = ByteEncoder.toTwoBytes(yAxis);
        byte commandBuffer[] = new byte[5];
        commandBuffer[0] = actCmd;
        System.arraycopy(xBytes, 0, commandBuffer, 1, 2);
        System.arraycopy(yBytes, 0, commandBuffer, 3, 2);
        this.commandSender.sendBytes(commandBuffer, false);
    }

    /**
     * Same layout as sendTouchCoords plus pressure as three bytes at indices 5 to 7, eight bytes
     * in all.
     */
    public void sendTouchCoordsWithPressure(byte actCmd, int xAxis, int yAxis, int pressure) {
        byte[] xBytes = ByteEncoder.toTwoBytes(xAxis);
        byte[] yBytes = ByteEncoder.toTwoBytes(yAxis);
        byte commandBuffer[] = new byte[8];
        commandBuffer[0] = actCmd;
        System.arraycopy(xBytes, 0, commandBuffer, 1, 2);
        System.arraycopy(yBytes, 0, commandBuffer, 3, 2);

        byte[] pressureBuffer = ByteEncoder.toBytes(pressure, 3);
        System.arraycopy(pressureBuffer, 0, commandBuffer, 5, 3);
        this.commandSender.sendBytes(commandBuffer, false);
    }

    /**
     * Same layout as sendTouchCoords plus extra as two bytes at indices 5 and 6, seven bytes in
     * all.
     */
    public void sendTouchCoordsWithExtra(byte actCmd, int xAxis, int yAxis, int extra) {
        byte[] xBytes = ByteEncoder.toTwoBytes(xAxis);
        byte[] yBytes = ByteEncoder.toTwoBytes(yAxis);
        byte[] eBytes = ByteEncoder.toTwoBytes(extra);
        byte commandBuffer[] = new byte[7];
        commandBuffer[0] = actCmd;
        System.arraycopy(xBytes, 0, commandBuffer, 1, 2);
        System.arraycopy(yBytes, 0, commandBuffer, 3, 2);
        System.arraycopy(eBytes, 0, commandBuffer, 5, 2);
        this.commandSender.sendBytes(commandBuffer, false);
    }

    /**
     * Maps against the screen quad using the full screen size, then pins both axes into 0..65534
     * with clampY, so every call sends a packet and touches outside the quad land on the nearest
     * edge.
     */
    public void sendTouchAt(byte actCmd, float xAxis, float yAxis) {
        Point mapPoint = toScreenPoint(xAxis, yAxis);
        int mappedX = mapPoint.x;
        int mappedY = mapPoint.y;

        mappedX = clampY(mappedX);
        mappedY = clampY(mappedY);
        sendTouchCoords(actCmd, mappedX, mappedY);
    }

    /**
     * Goes through sendTouchScaled, so unlike sendTouchAt it uses clampX and drops touches far
     * outside the quad.
     */
    public void sendTouchAtDefault(byte actCmd, float xAxis, float yAxis) {
        sendTouchScaled(actCmd, xAxis, yAxis, DisplayHelper.screenWidth,
                        DisplayHelper.screenHeight);
    }

    /**
     * After clampX, a mapped 65800 becomes 65534 and -500 becomes 0, while 67000 or -1500 stay out
     * of range and nothing is sent.
     */
    public void sendTouchScaled(byte actCmd, float xAxis, float yAxis, int xScalar, int yScalar) {
        Point mapPoint = toScreenPointScaled(xAxis, yAxis, xScalar, yScalar);
        int mappedX = mapPoint.x;
        int mappedY = mapPoint.y;
        int roundedX = clampX(mappedX);
        int roundedY = clampX(mappedY);

        if(roundedX <= maxCoordinate && roundedX >= 0 && roundedY <= maxCoordinate &&
           roundedY >= 0) {
            sendTouchCoords(actCmd, roundedX, roundedY);
        }
    }

    /**
     * Uses the proportional mapping of toPointScaled rather than the quad mapping of
     * sendTouchScaled, and also records lastPoint.
     */
    public void sendTouchScaledDefault(byte actCmd, float xAxis, float yAxis, int xScalar,
                                       int yScalar) {
        sendTouchOptionalExtra(actCmd, xAxis, yAxis, xScalar, yScalar, null);
    }

    /**
     * Quad mapping and clampX as in sendTouchScaled, with extra sent as the three-byte pressure
     * field.
     */
    public void sendTouchScaledWithExtra(byte actCmd, float xAxis, float yAxis, int xScalar,
                                         int yScalar, int extra) {
        Point mapPoint = toScreenPointScaled(xAxis, yAxis, xScalar, yScalar);
        int mappedX = mapPoint.x;
        int mappedY = mapPoint.y;
        int roundedX = clampX(mappedX);
        int roundedY = clampX(mappedY);

        if(roundedX <= maxCoordinate && roundedX >= 0 && roundedY <= maxCoordinate &&
           roundedY >= 0) {
            sendTouchCoordsWithPressure(actCmd, roundedX, roundedY, extra);
        }
    }

    /**
     * Sends two packets with the same command byte, a plain one and one with extra; clampY keeps
     * both coordinates in 0..65534, so both range checks pass on every call.
     */
    public void sendTouchScaledBoth(byte actCmd, float xAxis, float yAxis, int xScalar, int yScalar,
                                    int extra) {
        Point mapPoint = toPointScaled(xAxis, yAxis, xScalar, yScalar);
        int mappedX = mapPoint.x;
        int mappedY = mapPoint.y;
        mappedX = clampY(mappedX);
        mappedY = clampY(mappedY);

        if(isInRange(mappedX, mappedY)) {
            sendTouchCoords(actCmd, mappedX, mappedY);
        }

        if(mappedX <= maxCoordinate && mappedX >= 0 && mappedY <= maxCoordinate && mappedY >= 0) {
            sendTouchCoordsWithExtra(actCmd, mappedX, mappedY, extra);
        }
    }

    /**
     * Five bytes: the command, then the four bytes ByteEncoder.floatToBytes returns for scalar.
     */
    public void sendScalar(byte actCmd, float scalar) {
        byte[] buffer = ByteEncoder.floatToBytes(scalar);
        byte commandBuffer[] = new byte[5];
        commandBuffer[0] = actCmd;
        System.arraycopy(buffer, 0, commandBuffer, 1, 4);
        this.commandSender.sendBytes(commandBuffer, false);
    }

    private Point toScreenPoint(float xAxis, float yAxis) {
        return toScreenPointScaled(xAxis, yAxis, DisplayHelper.screenWidth,
                                   DisplayHelper.screenHeight);
    }

    /**
     * The touch becomes a device coordinate in -1..1 with y flipped, is taken relative to the quad
     * edges vertices[6] and vertices[4], is divided by the quad width (times DisplayHelper.scale)
     * and height, is scaled to 65535, and then y is flipped back. For a quad spanning -1 to 1 on
     * both axes, scale 1 and a 1080x1920 screen, a touch at (540, 0) gives x = 0.5 * 65535 = 32767
     * and y = 65535 - 65535 = 0. The vertices array needs at least seven values.
     */
    private Point toScreenPointScaled(float xAxis, float yAxis, int xScalar, int yScalar) {
        H264JNI decoder = H264JNI.getInstance("remote_screen");
        final float[] vertices = decoder.getVertices();
        float quadWidth = (vertices[0] - vertices[6]) * DisplayHelper.scale;
        float quadHeight = (vertices[1] - vertices[4]);
        float fractionX = (xAxis / xScalar * 2.0f - 1.0f - vertices[6]) / quadWidth;
        float fractionY = (1.0f - yAxis / yScalar * 2.0f - vertices[4]) / quadHeight;
        int mappedX = (int) (fractionX * maxCoordinate);
        int mappedY = (int) (fractionY * maxCoordinate);
        return new Point(mappedX, maxCoordinate - mappedY);
    }

    /**
     * Only values up to 1000 beyond either edge are pulled in, to 65534 or 0; anything farther
     * passes through unchanged for the caller's range check to reject.
     */
    private int clampX(int original) {
        if(original >= maxCoordinate && original <= maxCoordinate + 1000) {
            original = maxCoordinate - 1;
        }

        if(original < 0 && original > -clampThreshold) {
            original = 0;
        }

        return original;
    }

    /**
     * Pins any value into 0..65534; 65535 itself becomes 65534.
     */
    private int clampY(int original) {
        if(original >= maxCoordinate) {
            original = maxCoordinate - 1;
        }

        if(original < 0) {
            original = 0;
        }

        return original;
    }

    /**
     * Proportional mapping with clampY, so the range check always passes; a null extra sends the
     * five-byte packet and any other value sends the eight-byte pressure packet, and lastPoint is
     * set to the clamped point either way.
     */
    public void sendTouchOptionalExtra(byte actCmd, float xAxis, float yAxis, int xScalar,
                                       int yScalar, Integer extra) {
        Point mapPoint = toPointScaled(xAxis, yAxis, xScalar, yScalar);
        int mappedX = mapPoint.x;
        int mappedY = mapPoint.y;
        mappedX = clampY(mappedX);
        mappedY = clampY(mappedY);

        if(isInRange(mappedX, mappedY)) {
            if(extra == null) {
                sendTouchCoords(actCmd, mappedX, mappedY);
            }
            else {
                sendTouchCoordsWithPressure(actCmd, mappedX, mappedY, extra);
            }
        }

        lastPoint.set(mappedX, mappedY);
    }

    /**
     * Both ends are inclusive, so 0 and 65535 are accepted.
     */
    private boolean isInRange(int xAxis, int yAxis) {
        return xAxis <= maxCoordinate && yAxis <= maxCoordinate && xAxis >= 0 && yAxis >= 0;
    }

    /**
     * The touch is first made relative to the rect's top-left corner: with left 100 and width 800,
     * x 500 maps to 400 / 800 * 65535 = 32767.
     */
    public void sendTouchInRect(byte actCmd, float xAxis, float yAxis, RectF target) {
        Point mapPoint = toPointInRect(xAxis - target.left, yAxis - target.top, target);
        int mappedX = mapPoint.x;
        int mappedY = mapPoint.y;

        mappedX = clampY(mappedX);
        mappedY = clampY(mappedY);

        if(mappedX <= maxCoordinate && mappedX >= 0 && mappedY <= maxCoordinate &&
           mappedY >= 0) {
            sendTouchCoords(actCmd, mappedX, mappedY);
        }
    }

    /**
     * Plain proportion with no y flip, unlike toScreenPointScaled; x equal to xScalar gives 65535.
     */
    private Point toPointScaled(float xAxis, float yAxis, int xScalar, int yScalar) {
        int mappedX = (int) (xAxis / xScalar * maxCoordinate);
        int mappedY = (int) (yAxis / yScalar * maxCoordinate);
        return new Point(mappedX, mappedY);
    }

    private Point toPointInRect(float xAxis, float yAxis, RectF target) {
        int mappedX = (int) (xAxis / target.width() * maxCoordinate);
        int mappedY = (int) (yAxis / target.height() * maxCoordinate);
        return new Point(mappedX, mappedY);
    }

    /**
     * Sends the truncated values with the fixed command byte -56 and no mapping or clamping.
     */
    public void sendFloatCoords(float xAxis, float yAxis, RectF target) {
        int convertedX = (int) xAxis;
        int convertedY = (int) yAxis;
        byte[] xBytes = ByteEncoder.toTwoBytes(convertedX);
        byte[] yBytes = ByteEncoder.toTwoBytes(convertedY);
        byte[] commandBuffer = new byte[5];
        commandBuffer[0] = -56;
        System.arraycopy(xBytes, 0, commandBuffer, 1, 2);
        System.arraycopy(yBytes, 0, commandBuffer, 3, 2);
        this.commandSender.sendBytes(commandBuffer, false);
    }
}
