/*
 * Exchanges act 7 commands with the connected host through CommandManager: the send methods encode
 * screen size, stop and rotation requests as JSON, and onDetail receives the host's act 7 replies.
 * The singleton registers itself as CommandManager's detail callback when first built, so replies
 * reach it only after getInstance has run. Replies are forwarded to a VisibilityCallback or
 * PortListener only when one is set.
 */
package com.evrebex.liblink.manager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.evrebex.liblink.callback.DetailCallback;
import com.evrebex.liblink.callback.VisibilityCallback;
import com.evrebex.liblink.link.CommandManager;
import com.evrebex.liblink.model.JsonCommand;

public class PortManager implements DetailCallback {
    private CommandManager connection = CommandManager.getInstance();
    private VisibilityCallback callback;
    private PortListener portListener;
    private static PortManager instance;

    public static PortManager getInstance() {
        if (instance == null) {
            synchronized (PortManager.class) {
                if (instance == null) {
                    instance = new PortManager();
                }
            }
        }
        return instance;
    }

    private PortManager() {
        connection.setDetailCallback(this);
    }

    public void setCallback(VisibilityCallback callback) {
        this.callback = callback;
    }

    /**
     * Sent as cmd 1 with width, height and rotation; cmd 2 stops, and cmd 3 carries only a new
     * rotation.
     */
    public void sendSize(int width, int height, int rotation) {
        JSONObject js = new JSONObject();
        try {
            js.put("act", 0x07);
            js.put("cmd", 0x01);
            js.put("width", width);
            js.put("height", height);
            js.put("rotation", rotation);
            String json = js.toString();
            connection.sendText(json,true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendStop() {
        JSONObject js2 = new JSONObject();
        try {
            js2.put("act", 0x07);
            js2.put("cmd", 0x02);
            String json2 = js2.toString();
            connection.sendText(json2,true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendRotation(int roation) {
        JSONObject js3 = new JSONObject();
        try {
            js3.put("act", 0x07);
            js3.put("cmd", 0x03);
            js3.put("rotation", roation);
            String json3 = js3.toString();
            connection.sendText(json3,true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void notifyCallback() {
        if (callback != null) {
            callback.onShowing();
        }
    }

    private void notifyPort(int port) {
        if (portListener != null) {
            portListener.onPortChanged(port);
        }
    }

    @Override
    public void onDetail(JsonCommand mJsonCommand) {
        int act = mJsonCommand.getAct();
        // Commands with any other act, and act 7 commands other than 1, 2 and 24, are ignored.
        if (act == 7) {
            int cmd = mJsonCommand.getCmd();
            HashMap<String, Object> params = mJsonCommand.getParams();
            switch (cmd) {
                case 1:
                    notifyCallback();
                    break;

                case 2:
                    if (callback != null) callback.onHiding();
                    break;

                case 24:
                    // Expects an Integer port in params; a missing value fails on unboxing before
                    // any listener is called.
                    int port = (Integer) params.get("port");
                    notifyPort(port);
                    break;
            }
        }
    }

    public interface PortListener {
        void onPortChanged(int port);
    }
}
