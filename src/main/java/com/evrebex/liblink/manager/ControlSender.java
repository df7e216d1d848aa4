/*
 * Sends stream-control messages to the connected device as JSON text through the shared
 * CommandManager, and turns incoming commands back into listener callbacks. Every message uses act
 * 3, with cmd choosing the operation and an optional string field carrying a value. The
 * constructor registers the sender with the command manager, so received commands reach
 * onModelChanged, which passes them on to every registered TransferListener. sendUserInfo sets the
 * device IP as the command manager's default host.
 */
package com.evrebex.liblink.manager;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.evrebex.liblink.callback.ModelChangeListener;
import com.evrebex.liblink.callback.TransferListener;
import com.evrebex.liblink.link.CommandManager;
import com.evrebex.liblink.model.JsonCommand;
import com.evrebex.liblink.model.RemoteDevice;
import com.renvivex.log.loglib.LogUtil;

/**
 * 用于控制两端协议通信
 *
 */
public class ControlSender implements ModelChangeListener {

    private CommandManager commandManager;
    /**
     * Copy-on-write list, so listeners may be added or removed from inside a callback; each loop
     * walks a snapshot taken when it starts.
     */
    private CopyOnWriteArrayList<TransferListener> controlListeners;

    private final String widthKey = "width";
    private final String heightKey = "height";
    private final String reasonKey = "reason";

    public ControlSender() {
        this.commandManager = CommandManager.getInstance();
        commandManager.setModelChangeListener(this);
        controlListeners = new CopyOnWriteArrayList<>();
    }

    /**
     * 初始化信息
     */
    public void sendUserInfo(RemoteDevice pUserInfo) {
        LogUtil.debug("pUserInfo", pUserInfo + "");
        LogUtil.debug("mCommandManager", commandManager + "");

        commandManager.setDefaultHost(pUserInfo.getIp());
    }

    /**
     * Builds {"act":3,"cmd":method}; requestStreamStart uses 0, requestStreamStop 1 and
     * requestStreamRestart 6.
     */
    private void sendCommand(int method) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("act", 3);
            jo.put("cmd", method);
            commandManager.sendText(jo.toString(), true);
        } catch (JSONException e) {
            // On a JSONException the message is only logged and never sent.
            e.printStackTrace();
        }
    }

    public void requestStreamRestart() {
        sendCommand(6);
    }

    public void requestStreamStart() {
        sendCommand(0);
    }

    public void requestStreamStop() {
        sendCommand(1);
    }

    public void addListener(TransferListener controlListener) {
        // Null and already-registered listeners are ignored, so each listener is called once per
        // event.
        if (controlListener != null && !controlListeners.contains(controlListener)) {
            controlListeners.add(controlListener);
        }
    }

    public void removeListener(TransferListener controlListener) {
        if (controlListeners.contains(controlListener)) {
            controlListeners.remove(controlListener);
        }
    }

    @Override
    public void onModelChanged(JsonCommand jsonCommand) {
        // Only act 3 is handled; within it cmd 1, 7, 4 and 20 are dispatched, and any other act or
        // cmd is dropped silently.
        HashMap<String, Object> params = jsonCommand.getParams();
        int act = jsonCommand.getAct();
        int cmd = jsonCommand.cmd;
        String timestamp;

        switch (act) {
            case 3:
                switch (cmd) {

                    case 1:
                        // The reason value must be stored as an Integer in the params map, since
                        // it is cast and unboxed directly.
                        int reason = (Integer) jsonCommand.getParams().get(reasonKey);
                        for (TransferListener listener : controlListeners) {
                            listener.onStateChanged(reason);
                        }
                        break;

                    case 7:
                        timestamp = (String) params.get("timestamp");
                        for (TransferListener listener : controlListeners) {
                            listener.onFileName(timestamp);
                        }
                        break;

                    case 4:
                        // The delay string, not a parsed number, is what onError receives.
                        String delay = (String) params.get("delay");
                        LogUtil.debug("delay", delay);
                        for (TransferListener listener : controlListeners) {
                            listener.onError(delay);
                        }
                        break;

                    case 20:
                        // Width and height arrive as decimal strings; for example "1280" and "720"
                        // reach onProgress as 1280 and 720, and a non-numeric string throws
                        // NumberFormatException.
                        int width = Integer.parseInt((String) params.get(widthKey));
                        int height = Integer.parseInt((String) params.get(heightKey));
                        for (TransferListener listener : controlListeners) {
                            listener.onProgress(width, height);
                        }
                        break;

                    default:
                        break;
                }
                break;

            default:
                break;
        }

    }

    /**
     * 设置码率
     *
     * @param bps 码率
     */
    public void sendBitrate(String bps) {
        // Produces {"act":3,"cmd":8,"bitrate":bps}, with bps sent as a string.
        JSONObject jo = new JSONObject();
        try {
            jo.put("act", 3);
            jo.put("cmd", 8);
            jo.put("bitrate", bps);
            commandManager.sendText(jo.toString(), true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendTimestamp(String timestamp) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("act", 3);
            // cmd 25 carries the timestamp string under the key timestamp.
            jo.put("cmd", 25);
            jo.put("timestamp", timestamp);
            commandManager.sendText(jo.toString(), true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendFps(String fps) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("act", 3);
            // cmd 5 carries the frame rate string under the key fps; as in the other senders, a
            // JSONException only logs and nothing is sent.
            jo.put("cmd", 5);
            jo.put("fps", fps);
            commandManager.sendText(jo.toString(), true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
