/*
 * Builds act 9 viewer commands as JSON and passes each one's text to the shared CommandManager,
 * always with true as the second sendText argument. Each send method makes a fresh message and
 * fills "act" with a per-action "cmd" code. A JSONException is only printed, and whatever was
 * built is still sent. Page-based methods turn the caller's zero-based index into the one-based
 * "position" the message carries.
 */
package com.evrebex.liblink.transfer;

import android.content.Context;
import android.graphics.RectF;

import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.link.CommandManager;
import com.evrebex.liblink.util.DeviceIdUtil;
import com.evrebex.liblink.util.EventTracker;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DocViewerCommandSender implements ViewerCommands {
    private CommandManager client;
    private String deviceUuid;
    private Context context;

    public DocViewerCommandSender(Context context) {
        // Keeps the application context rather than the passed one; it is used only for event
        // tracking.
        this.context = context.getApplicationContext();
        this.client = CommandManager.getInstance();
        // Read once here, so every sendFilePosition call reuses the same id.
        this.deviceUuid = DeviceIdUtil.getDeviceId(context);
    }


    @Override
    public void sendOpenFile(String path, boolean useOpenGL, boolean genThumbnail) {
        JSONObject msg = new JSONObject();

        try {
            msg.put("act", 9);
            msg.put("cmd", 0);
            // opentype 0 is chosen when sIsLowServerVersionLowerThan30C is false or the caller
            // passes useOpenGL. Only a true flag with useOpenGL false gives opentype 1, and each
            // branch logs a different event label.
            if(!RemoteControlBaseApplication.sIsLowServerVersionLowerThan30C || useOpenGL) {
                msg.put("opentype", 0);
                EventTracker.onEvent(context, "FileTransferActivity", "Link图片查看器");
            } else {
                msg.put("opentype", 1);
                EventTracker.onEvent(context, "FileTransferActivity", "en");
            }
            msg.put("template", path);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.client.sendText(msg.toString(), true);
    }

    @Override
    public void sendFilePosition(String path, int index) {
        JSONObject msg = new JSONObject();

        try {
            msg.put("act", 9);
            msg.put("cmd", 1);
            msg.put("deviceUUID", this.deviceUuid);
            msg.put("filename", path);
            msg.put("position", index);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.client.sendText(msg.toString(), true);
    }

    @Override
    public void sendFileList(List<String> fileList) {
    }

    @Override
    public void sendRotate(int index, int angle) {
    }

    @Override
    public void sendCloseViewer() {
    }

    @Override
    public void sendGoToPage(int pageNumber) {
        JSONObject msg = new JSONObject();

        try {
            msg.put("act", 9);
            msg.put("cmd", 2);
            // Example: pageNumber 0 is sent as position 1.
            msg.put("position", pageNumber + 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.client.sendText(msg.toString(), true);
    }

    @Override
    public void sendStartPlay() {
        JSONObject msg = new JSONObject();

        try {
            msg.put("act", 9);
            msg.put("cmd", 3);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.client.sendText(msg.toString(), true);
    }

    @Override
    public void sendStopPlay() {
        JSONObject msg = new JSONObject();

        try {
            msg.put("act", 9);
            msg.put("cmd", 4);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.client.sendText(msg.toString(), true);
    }

    @Override
    public void sendPageMedal(int pageIndexFrom0, int medal) {
        JSONObject msg = new JSONObject();

        try {
            msg.put("act", 9);
            msg.put("cmd", 5);
            // Uses the same zero-to-one-based shift as go-to-page. In this sender the medal
            // command is cmd 5, and stop play is cmd 4.
            msg.put("position", pageIndexFrom0 + 1);
            msg.put("medal", medal);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.client.sendText(msg.toString(), true);
    }

    @Override
    public void sendSkipToPage(int pageNumber) {
        // Skipping reuses the go-to-page message, so both send cmd 2 with the shifted position.
        this.sendGoToPage(pageNumber);
    }

    @Override
    public void sendPointerEvent(float x, float y, float z, int pageIndex, RectF viewport) {

    }

    @Override
    public void sendEnableDrawing(boolean enable, int penType, int penColor) {

    }
}
