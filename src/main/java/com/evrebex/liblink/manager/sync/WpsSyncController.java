/*
 * Drives WPS playback with commands 12 start, 13 remote change, 14 pause and 15 resume, all sent
 * without a seq; the slide, state and seq callbacks do nothing.
 */
package com.evrebex.liblink.manager.sync;

import android.os.Message;

import com.evrebex.liblink.R;

import org.json.JSONException;
import org.json.JSONObject;

public class WpsSyncController extends BaseSyncController {

    @Override
    public void startSync() {
        // Runs only when not playing, and posts message what 0 with the play-timeout string id in
        // arg1 after 3000 ms.
        if (!playing) {
            sendCommand(12);
            Message timeout = new Message();
            timeout.what = 0;
            timeout.arg1 = R.string.link_wps_play_timeout;
            handler.sendMessageDelayed(timeout, 3000);
        }
    }

    @Override
    public void onRemoteChange(boolean remote) {
        // The non-short-circuit | evaluates both booleans and gives the same result as ||: it
        // sends when playing or when remote is true, then posts an empty message 0 after 3 s with
        // no string id.
        if (playing | remote) {
            sendCommand(13);
            handler.sendEmptyMessageDelayed(0, 3000);
        }
    }

    @Override
    public void pause() {
        if (playing) {
            sendCommand(14);
        }
    }

    @Override
    public void resume() {
        if (playing) {
            sendCommand(15);
        }
    }

    @Override
    public void onSlideChanged(int slide) {
        //Wps不做处理
    }

    @Override
    public void sendState(boolean freeze) {
        //Wps不做处理
    }

    @Override
    public void resetSeq() {
        //WPS不做处理
    }

    private void sendCommand(int cmd) {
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
