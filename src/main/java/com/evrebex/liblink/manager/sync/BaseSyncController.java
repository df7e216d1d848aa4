/*
 * Holds what the sync controllers share: the Handler for delayed timeout messages, the
 * CommandManager singleton used to send text, and the playing flag. It also builds act-4 commands
 * carrying a cmd and a seq.
 */
package com.evrebex.liblink.manager.sync;

import android.os.Handler;

import com.evrebex.liblink.link.CommandManager;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseSyncController implements SyncController {
    protected Handler handler;
    protected CommandManager sender = CommandManager.getInstance();
    protected boolean playing;

    @Override
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void onRectData(JSONObject rect) {

    }

    /**
     * Builds {act:4, cmd, seq} and sends it with the second argument true; subclasses pass a seq
     * they have already incremented.
     */
    protected void sendCommand(int cmd, int seq) {
        String json = "";
        JSONObject command = new JSONObject();
        try {
            command.put("act", 4);
            command.put("cmd", cmd);
            command.put("seq", seq);
            json = command.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sender.sendText(json, true);
    }
}
