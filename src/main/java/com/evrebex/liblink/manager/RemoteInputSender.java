/*
 * Sends remote-input commands as JSON text through the CommandManager singleton; each object
 * carries act 10 and a cmd number that picks the action. The ratio and gesture methods return
 * without sending while RemoteControlBaseApplication.sIsLowServerVersion is set, and
 * ServerListManager sets that flag from the server version in its auth reply. dispatchGesture
 * chooses the route by displayId: a nonzero id hands the touch to CaptureManager, while zero sends
 * it in rectangle coordinates.
 */
package com.evrebex.liblink.manager;

import android.graphics.RectF;

import com.evrebex.liblink.DisplayHelper;
import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.link.CommandManager;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteInputSender {

    private CommandManager connection;
    /**
     * Stays 0 until setDisplayId is called, so until then dispatchGesture takes the
     * sendGestureInRect path.
     */
    private int displayId;

    public RemoteInputSender() {
        this.connection = CommandManager.getInstance();
    }

    public void setDisplayId(int displayId) {
        this.displayId = displayId;
    }

    /**
     * Sends cmd 0 with the cursor value as given.
     */
    public void sendCursor(int cursor) {
        String json = "";
        JSONObject root = new JSONObject();
        try {
            root.put("act", 10);
            root.put("cmd", 0);
            root.put("cursor", cursor);
            json = root.toString();
        } catch (JSONException e) {
            // On JSONException the trace is printed and the send below still runs, as in every
            // method here.
            e.printStackTrace();
        }
        connection.sendText(json, true);
    }

    public void sendReset() {
        String json = "";
        JSONObject root = new JSONObject();
        try {
            root.put("act", 10);
            root.put("cmd", 2);
            json = root.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        connection.sendText(json, true);
    }

    public void sendStart() {
        String json = "";
        JSONObject root = new JSONObject();
        try {
            root.put("act", 10);
            root.put("cmd", 10);
            json = root.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        connection.sendText(json, true);
    }

    public void sendStop() {
        String json = "";
        JSONObject root = new JSONObject();
        try {
            root.put("act", 10);
            root.put("cmd", 11);
            json = root.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        connection.sendText(json, true);
    }

    /**
     * The ratio is always sent as 1.
     */
    public void sendRatio() {
        if (RemoteControlBaseApplication.sIsLowServerVersion) {
            return;
        }
        String json = "";
        JSONObject root = new JSONObject();
        try {
            root.put("act", 10);
            root.put("cmd", 20);
            root.put("ratio", 1);
            json = root.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        connection.sendText(json, true);
    }

    public void dispatchGesture(float touchX, float touchY, float scale, RectF displayMetrics) {
        if (RemoteControlBaseApplication.sIsLowServerVersion) {
            return;
        }
        if (displayId != 0) {
            CaptureManager.getInstance().setFocusRegion(touchX, touchY, scale, displayId, displayMetrics);
        } else {
            sendGestureInRect(touchX, touchY, scale, displayMetrics);
        }
    }

    /**
     * Scales the touch point against the full screen size from DisplayHelper. For example, touchX
     * 540 on a 1080-wide screen gives 0.5 * 65535 = 32767.5, which the cast cuts to 32767. scale
     * goes out unchanged as times.
     */
    public void sendGesture(float touchX, float touchY, float scale) {
        if (RemoteControlBaseApplication.sIsLowServerVersion) {
            return;
        }
        int width = DisplayHelper.screenWidth;
        int height = DisplayHelper.screenHeight;

        String json = "";
        JSONObject root = new JSONObject();
        try {
            root.put("act", 10);
            root.put("cmd", 21);
            root.put("times", scale);
            // Center is sent as a fraction of the screen scaled to 0..65535
            root.put("center_x", (int) (touchX / width * 65535.0F));
            root.put("center_y", (int) (touchY / height * 65535.0F));

            json = root.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        connection.sendText(json, false);
    }

    /**
     * Sends the same cmd 21 message, but width and height come from the rectangle. touchX and
     * touchY are divided by them without subtracting the rectangle's left or top, so callers must
     * pass coordinates already relative to it.
     */
    public void sendGestureInRect(float touchX, float touchY, float scale, RectF rectF) {
        if (RemoteControlBaseApplication.sIsLowServerVersion) {
            return;
        }
        // A side shorter than 1 truncates to 0. The float division then yields infinity or NaN,
        // which the int cast turns into an extreme int value or 0.
        int width = (int) rectF.width();
        int height = (int) rectF.height();

        String json = "";
        JSONObject root = new JSONObject();
        try {
            root.put("act", 10);
            root.put("cmd", 21);
            root.put("times", scale);
            root.put("center_x", (int) (touchX / width * 65535.0F));
            root.put("center_y", (int) (touchY / height * 65535.0F));

            json = root.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        connection.sendText(json, false);
    }
}
