/*
 * Syncs PPT playback with seq-numbered commands: 41 start with the screen size, 45 remote change,
 * 10 pause, 11 resume and 44 slide change. seq counts the commands sent, and only resetSeq raises
 * confirmedSeq to it. Start, pause and resume are therefore sent only when no sent command is
 * unconfirmed, while remote and slide commands always go out. Each path posts a delayed handler
 * message whether or not it sent.
 */
package com.evrebex.liblink.manager.sync;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.evrebex.liblink.slide.TaskManager;

public class PptSyncController extends BaseSyncController {
    private int seq;
    private int confirmedSeq;

    /**
     * Both counters start equal, so the first gated command is allowed.
     */
    public PptSyncController(int seq) {
        this.seq = seq;
        confirmedSeq = seq;
    }

    @Override
    public void onRectData(JSONObject rect) {

    }

    @Override
    public void startSync() {
        // Example: constructed with 5, the first startSync sends seq 6; a second call before
        // resetSeq sees 5 < 6 and skips sending, but still schedules message what 0 after 20
        // seconds.
        if (confirmedSeq >= seq) {
            String json = "";
            JSONObject command = new JSONObject();
            try {
                command.put("act", 4);
                command.put("cmd", 41);
                command.put("seq", ++seq);
                command.put("rectcount", 2);
                command.put("rect", buildRectInfo());
                json = command.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sender.sendText(json, true);
        }
        handler.sendEmptyMessageDelayed(0, 20 * 1000);
    }

    @Override
    public void onRemoteChange(boolean remote) {
        sendCommand(45, ++seq);
    }

    @Override
    public void pause() {
        if (playing && confirmedSeq >= seq) {
            sendCommand(10, ++seq);
        }
        handler.sendEmptyMessageDelayed(4, 3000);
    }

    @Override
    public void resume() {
        if (playing && confirmedSeq >= seq) {
            sendCommand(11, ++seq);
        }
        handler.sendEmptyMessageDelayed(4, 3000);
    }

    @Override
    public void onSlideChanged(int slide) {
        String json = "";
        JSONObject command = new JSONObject();
        try {
            command.put("act", 4);
            command.put("cmd", 44);
            command.put("slide", slide);
            command.put("seq", ++seq);
            json = command.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sender.sendText(json, true);
        handler.sendEmptyMessageDelayed(4, 3000);
    }

    @Override
    public void sendState(boolean freeze) {
        //PPT同步不发此命令
    }

    @Override
    public void resetSeq() {
        confirmedSeq = seq;
    }

    /**
     * Puts the TaskManager width and then the height, in that order, into an array under the key
     * Heights.
     */
    private JSONObject buildRectInfo() {
        JSONObject rectInfo = new JSONObject();
        JSONArray heights = new JSONArray();
        heights.put(TaskManager.getInstance().getWidth());
        heights.put(TaskManager.getInstance().getHeight());
        try {
            rectInfo.put("Heights", heights);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rectInfo;
    }
}
