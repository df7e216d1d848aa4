/*
 * Drives EN playback with command 9 to start, 10 to pause and 11 to resume, none of them carrying
 * a seq; the slide, state and seq callbacks are empty.
 */
package com.evrebex.liblink.manager.sync;

import android.os.Message;

import com.evrebex.liblink.R;

import org.json.JSONException;
import org.json.JSONObject;

public class EnSyncController extends BaseSyncController {

    @Override
    public void startSync() {
        // Starts only when not already playing, then posts message what 0 with the timeout string
        // id in arg1 after 3000 ms; setHandler must have been called first, or handler is null.
        if (!playing) {
            sendCommand(9);
            Message timeout = new Message();
            timeout.what = 0;
            timeout.arg1 = R.string.link_en_timeout;
            handler.sendMessageDelayed(timeout, 3000);
        }
    }

    @Override
    public void onRemoteChange(boolean remote) {

    }

    @Override
    public void pause() {
        // Pause and resume are sent only while playing and post no timeout.
        if (playing) {
            sendCommand(10);
        }
    }

    @Override
    public void resume() {
        if (playing) {
            sendCommand(11);
        }
    }

    @Override
    public void onSlideChanged(int slide) {
        //EN不做处理
    }

    @Override
    public void sendState(boolean mute) {
        //EN不做处理
    }

    @Override
    public void resetSeq() {
        //EN不做处理
    }

    /**
     * Overloads the inherited two-argument sendCommand so that it sends only act and cmd, with no
     * seq.
     */
    private void sendCommand(int cmd){
        String json = "";
        JSONObject command = new JSONObject();
        try {
            command.put("act", 4);
            command.put("cmd", cmd);
            json = command.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sender.sendText(json, true);
    }
}
