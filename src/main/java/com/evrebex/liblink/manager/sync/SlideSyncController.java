/*
 * Sync controller whose seq-numbered commands are 0 start, 1 remote change, 2 pause, 3 resume, 4
 * slide change, 5 freeze state and 8 rect data. Start, rect, pause and resume are sent only when
 * confirmedSeq has caught up with seq, which resetSeq does. Start, rect and state post handler
 * message 1 after 3 s, and pause, resume and slide post message 4.
 */
package com.evrebex.liblink.manager.sync;

import org.json.JSONException;
import org.json.JSONObject;

public class SlideSyncController extends BaseSyncController {

    private final String stateKey = "state";
    private final int offValue = 0, onValue = 1;
    private int seq;
    private int confirmedSeq;

    public SlideSyncController(int seq) {
        this.seq = seq;
        confirmedSeq = seq;
    }

    @Override
    public void onRectData(JSONObject rect) {
        // Unlike startSync, this posts the timeout message only when the command was actually
        // sent.
        if (confirmedSeq >= seq) {
            sendCommand(8, ++seq);
            handler.sendEmptyMessageDelayed(1, 3000);
        }

    }

    @Override
    public void startSync() {
        if (confirmedSeq >= seq) {
            sendCommand(0, ++seq);
        }
        handler.sendEmptyMessageDelayed(1, 3000);
    }

    @Override
    public void onRemoteChange(boolean remote) {
        // Always sent and always advances seq; from seq 5 with confirmedSeq 5 this sends 6, and
        // pause is then skipped until resetSeq.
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
        // false sends state 0.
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
            handler.sendEmptyMessageDelayed(1, 3000);
        }
    }

    @Override
    public void resetSeq() {
        confirmedSeq = seq;
    }
}
