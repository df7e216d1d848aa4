/*
 * Sync controller whose start command is 16 and rect command 17, which embeds the caller's rect
 * object with rectcount 2. Remote, pause, resume, slide and state use codes 1, 2, 3, 4 and 5. seq
 * rises by one before each send, and resetSeq copies it into confirmedSeq. Start, rect, pause and
 * resume are skipped while confirmedSeq is behind seq.
 */
package com.evrebex.liblink.manager.sync;

import org.json.JSONException;
import org.json.JSONObject;

public class StateSyncController extends BaseSyncController {

    private final String stateKey = "state";
    private final int offValue = 0, onValue = 1;
    private int seq;
    private int confirmedSeq;

    public StateSyncController(int seq) {
        this.seq = seq;
        confirmedSeq = seq;
    }

    @Override
    public void onRectData(JSONObject rect) {
        // Sends and posts message 1 only when no command is awaiting confirmation; otherwise the
        // rect is dropped and no retry is scheduled.
        if (confirmedSeq >= seq) {
            String json = "";
            JSONObject command = new JSONObject();
            try {
                command.put("act", 4);
                command.put("cmd", 17);
                command.put("rectcount", 2);
                command.put("rect", rect);
                command.put("seq", ++seq);
                json = command.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sender.sendText(json, true);
            handler.sendEmptyMessageDelayed(1, 3000);
        }
    }

    @Override
    public void startSync() {
        if (confirmedSeq >= seq) {
            sendCommand(16, ++seq);
        }
        // The message 1 timeout is posted even when sending was skipped.
        handler.sendEmptyMessageDelayed(1, 3000);
    }

    @Override
    public void onRemoteChange(boolean remote) {
        // Not gated, so it always sends and advances seq: with seq and confirmedSeq both 7 this
        // sends seq 8, and pause then skips until resetSeq sets confirmedSeq to 8.
        sendCommand(1, ++seq);
    }

    @Override
    public void pause() {
        if (playing && confirmedSeq >= seq) {
            sendCommand(2, ++seq);
        }
        handler.sendEmptyMessageDelayed(4, 3000);
    }

    @Override
    public void resume() {
        if (playing && confirmedSeq >= seq) {
            sendCommand(3, ++seq);
        }
        handler.sendEmptyMessageDelayed(4, 3000);
    }

    @Override
    public void onSlideChanged(int slide) {
        String json = "";
        JSONObject command = new JSONObject();
        try {
            command.put("act", 4);
            command.put("cmd", 4);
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
        // Sent only while playing and not gated by confirmedSeq; freeze true sends state 1 and
        // false sends state 0, and the follow-up message is 4 rather than the 1 that start and
        // rect use.
        if (playing) {
            String json = "";
            JSONObject command = new JSONObject();
            try {
                command.put("act", 4);
                command.put("cmd", 5);
                if (freeze) {
                    command.put(stateKey, onValue);
                } else {
                    command.put(stateKey, offValue);
                }
                command.put("seq", ++seq);
                json = command.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sender.sendText(json, true);
            handler.sendEmptyMessageDelayed(4, 3000);
        }
    }

    @Override
    public void resetSeq() {
        confirmedSeq = seq;
    }
}
