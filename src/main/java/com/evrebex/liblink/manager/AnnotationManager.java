/*
 * Builds annotation commands as JSON text and hands each to the shared CommandManager, and
 * receives frames back from it as its FrameListener. A single lazily created instance registers
 * itself with CommandManager when it is constructed, so frames arrive only after getInstance has
 * been called. Most commands carry act 6 with a cmd that selects the action, and sendPenStroke
 * sends a reduced command when the application flags the server as low-version. Incoming binary
 * frames are decoded into an x and y pair and, while enabled, passed to registered ChangeListeners
 * as resize, move or scale; JSON frames with one act and cmd pair are reposted on the EventBus.
 */
package com.evrebex.liblink.manager;

import android.graphics.Color;

import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.callback.ChangeListener;
import com.evrebex.liblink.callback.FrameListener;
import com.evrebex.liblink.event.ModelMessage;
import com.evrebex.liblink.link.CommandManager;
import com.evrebex.liblink.model.JsonCommand;
import com.evrebex.liblink.util.ByteEncoder;
import com.renvivex.log.loglib.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AnnotationManager implements FrameListener {
    private final String tag = "AnnotationManager";

    /**
     * Base pen width that sendPenStroke divides by scale; it is also the fallback when that result
     * is zero or negative.
     */
    private final int defaultPenWidth = 6;
    private final int maxPenWidth = 8;
    private final int minPenWidth = 6;
    private final int maxEraserSize = 50;
    private final int pinkColor = Color.rgb(255, 21, 131);
    private final int whiteColor = Color.rgb(255, 255, 255);
    /**
     * Packed color from Color.rgb, sent through sendColor after each low-version option.
     */
    private final int defaultColor = Color.rgb(216, 26, 85);

    /**
     * Scratch buffers for the two-byte x and y fields, overwritten on every onFrame call instead
     * of allocated per frame.
     */
    private byte[] coordXBytes = new byte[2];
    private byte[] coordYBytes = new byte[2];

    private CommandManager commandSender;
    private ArrayList<Object> pendingObjects;
    private ArrayList<ChangeListener> listeners;

    private static AnnotationManager instance;
    private boolean enabled = false;

    /**
     * Because registration happens here, onFrame and onFrameModel receive nothing until the
     * singleton exists.
     */
    private AnnotationManager() {
        commandSender = CommandManager.getInstance();
        commandSender.setFrameListener(this);
        this.pendingObjects = new ArrayList<>();
        listeners = new ArrayList<>();
    }

    public static AnnotationManager getInstance() {
        if(instance == null) {
            synchronized(AnnotationManager.class) {
                if(instance == null) {
                    instance = new AnnotationManager();
                }
            }
        }

        return instance;
    }

    /**
     * The low-version path sends just the option and then a default color; otherwise the option,
     * color and a pen width scaled inversely to scale go out in one command.
     */
    public void sendPenStroke(int option, float scale, int colorPercent) {
        if(RemoteControlBaseApplication.sIsLowServerVersion) {
            sendLowVersionOption(option);
        }

        else {
            // Truncating division: scale 1 gives 6, scale 2 gives 3, scale 4 gives 1, which is
            // raised to 2 below, and scale 10 gives 0, which falls back to 6; scale 0 gives
            // Infinity, which the cast turns into Integer.MAX_VALUE.
            int penWidth = (int) ((float) this.defaultPenWidth / scale);

            // the minimum pen width is 2
            if(penWidth > 0) {
                penWidth = penWidth >= 2 ? penWidth : 2;
            }

            else {
                penWidth = this.defaultPenWidth;
            }

            JSONObject json = new JSONObject();
            String jsonKey = "";

            try {
                json.put("act", 6);
                json.put("cmd", 0);
                json.put("option", option);
                json.put("color", colorPercent);
                json.put("penwidth", penWidth);

                // retain is added only when sIsLowServerVersionLowerThan30D is false.
                if(!RemoteControlBaseApplication.sIsLowServerVersionLowerThan30D) {
                    json.put("retain", 1);
                }

                jsonKey = json.toString();
            }

            catch(JSONException jsonException) {
                // The exception is only printed, and sendText still runs with whatever jsonKey
                // held.
                jsonException.printStackTrace();
            }

            this.commandSender.sendText(jsonKey, true);
        }
    }

    /**
     * The option goes out without width or color, followed by a separate immediate color command
     * carrying defaultColor.
     */
    private void sendLowVersionOption(int option) {
        JSONObject json = new JSONObject();

        try {
            json.put("act", 6);
            json.put("cmd", 0);
            json.put("option", option);
        }

        catch(JSONException jsonException) {
            jsonException.printStackTrace();
        }

        this.commandSender.sendText(json.toString(), true);
        this.sendColor(this.defaultColor, true);
    }

    public void sendClear() {
        String jsonKey = "";
        JSONObject json = new JSONObject();

        try {
            json.put("act", 6);
            json.put("cmd", 1);
            jsonKey = json.toString();
        }

        catch(JSONException jsonException) {
            jsonException.printStackTrace();
        }

        LogUtil.debug("json", jsonKey);
        this.commandSender.sendText(jsonKey, true);
    }

    public void sendCloseAnnotation() {
        String jsonKey = "";
        JSONObject json = new JSONObject();

        try {
            json.put("act", 9);
            json.put("cmd", 6);
            jsonKey = json.toString();
        }

        catch(JSONException jsonException) {
            jsonException.printStackTrace();
        }

        LogUtil.debug("json", jsonKey);
        this.commandSender.sendText(jsonKey, true);
    }

    /**
     * isImmediate is passed straight through as sendText's second argument; the other senders in
     * this class always pass true.
     */
    public void sendColor(int colorPercent, boolean isImmediate) {
        String jsonKey = "";
        JSONObject json = new JSONObject();

        try {
            json.put("act", 6);
            json.put("cmd", 6);
            json.put("color", colorPercent);
            jsonKey = json.toString();
        }

        catch(JSONException jsonException) {
            jsonException.printStackTrace();
        }

        this.commandSender.sendText(jsonKey, isImmediate);
    }

    public void sendUndo() {
        String jsonKey = "";
        JSONObject json = new JSONObject();

        try {
            json.put("act", 6);
            json.put("cmd", 8);
            json.put("step", -1);
            jsonKey = json.toString();
        }

        catch(JSONException jsonException) {
            jsonException.printStackTrace();
        }

        this.commandSender.sendText(jsonKey, true);
    }

    public void sendFinish() {
        String jsonKey = "";
        JSONObject json = new JSONObject();

        try {
            json.put("act", 6);
            json.put("cmd", 5);
            jsonKey = json.toString();
        }

        catch(JSONException jsonException) {
            jsonException.printStackTrace();
        }

        this.commandSender.sendText(jsonKey, true);
    }

    /**
     * A listener that is already present is not added again, so it gets one callback per frame;
     * the lock on this is the same one onFrame takes for its snapshot.
     */
    public void addListener(ChangeListener listener) {
        synchronized(this) {
            if(!this.listeners.contains(listener)) {
                this.listeners.add(listener);
            }
        }
    }

    public void removeListener(ChangeListener listener) {
        synchronized(this) {
            if(this.listeners.contains(listener)) {
                this.listeners.remove(listener);
            }
        }
    }

    /**
     * Only act 6 with cmd 24 is forwarded, wrapped in a ModelMessage on the default EventBus; the
     * enabled flag does not apply here.
     */
    @Override
    public void onFrameModel(JsonCommand remoteCommand) {
        switch(remoteCommand.getAct()) {
            case 6:
                switch(remoteCommand.getCmd()) {
                    case 24:
                        EventBus.getDefault().post(new ModelMessage(remoteCommand));
                        break;
                }

            default:
                break;
        }
    }

    /**
     * enabled gates only listener dispatch; onFrame still decodes coordinates while it is false.
     */
    public void enable() {
        this.enabled = true;
    }

    public void disable() {
        this.enabled = false;
    }

    @Override
    public void onFrame(byte[] frame) {
        // Frames must be at least 6 bytes long: x is read from indices 2 and 3 and y from 4 and 5,
        // and a shorter array throws IndexOutOfBoundsException here even while disabled.
        System.arraycopy(frame, 2, this.coordXBytes, 0, 2);
        System.arraycopy(frame, 4, this.coordYBytes, 0, 2);
        int xAxis = ByteEncoder.toInt(this.coordXBytes);
        int yAxis = ByteEncoder.toInt(this.coordYBytes);

        if(this.enabled) {
            ArrayList<ChangeListener> snapshot;

            synchronized(this) {
                snapshot = new ArrayList<>(this.listeners);
            }

            // frame[1] picks the callback. Java bytes are signed, so the codes appear as negative
            // labels, three per callback, and any other value is ignored.
            switch(frame[1]) {
                case -9:
                case -12:
                case -47:
                    // Iterates over a copy taken under the lock used by add and removeListener,
                    // so listeners may change from another thread during dispatch.
                    for(ChangeListener listener : snapshot) {
                        listener.onResize(xAxis, yAxis);
                    }

                    break;

                case -8:
                case -11:
                case -46:
                    for(ChangeListener listener : snapshot) {
                        listener.onMove(xAxis, yAxis);
                    }

                    break;

                case -7:
                case -10:
                case -45:
                    for(ChangeListener listener : snapshot) {
                        listener.onScale(xAxis, yAxis);
                    }

                    break;
                default:
                    break;
            }

        }
    }
}
