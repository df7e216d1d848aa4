/*
 * Sends act 11 viewer commands to the connected peer. These cover opening and listing files,
 * paging, rotation, slideshow control, medals, drawing, undo and redo, and pointer movement. Each
 * method builds a fresh JSON message with a "cmd" code, prints any JSONException and still sends
 * what was built. Go-to-page, skip and medal shift zero-based indexes to one-based "position"
 * values, while rotation and scroll positions go out unchanged. The open and list-at messages
 * share the retain flag, the annotation colour and pen width 6.
 */
package com.evrebex.liblink.transfer;

import android.content.Context;
import android.graphics.RectF;

import com.evrebex.liblink.DisplayHelper;
import com.evrebex.liblink.R;
import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.link.CommandManager;
import com.evrebex.liblink.util.CacheStore;
import com.evrebex.liblink.util.DeviceIdUtil;
import com.evrebex.liblink.util.EventTracker;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewerCommandSender implements ViewerCommands {
    private Context context;
    private CommandManager client;
    private String deviceUuid;

    public static boolean isOpenTypeEnabled() {
        // Reads the cached "opentype" value, defaulting to 1, so it counts as enabled until
        // another value is stored.
        return 1 == CacheStore.getInt("opentype", 1);
    }

    public ViewerCommandSender(Context context) {
        this.context = context;
        this.client = CommandManager.getInstance();
        this.deviceUuid = DeviceIdUtil.getDeviceId(context);
    }

    @Override
    public void sendOpenFile(String path, boolean useOpenGL, boolean genThumbnail) {
        JSONObject msg = new JSONObject();

        try {
            msg.put("act", 11);
            msg.put("cmd", 0);
            boolean hasOpenTypeSetting = context.getResources().getBoolean(R.bool.has_opentype_setting);
            // When the has_opentype_setting resource is true, the cached setting alone decides.
            // When it is false, opentype is 0 unless sIsLowServerVersionLowerThan30C is true. Both
            // branches log the same event.
            if (hasOpenTypeSetting && this.isOpenTypeEnabled()
                    || !hasOpenTypeSetting && !RemoteControlBaseApplication.sIsLowServerVersionLowerThan30C) {
                msg.put("opentype", 0);
                EventTracker.onEvent(context, "FileTransferActivity", "Link图片查看器");
            } else {
                msg.put("opentype", 1);
                EventTracker.onEvent(context, "FileTransferActivity", "Link图片查看器");
            }

            // retain is added only when sIsLowServerVersionLowerThan30D is false; otherwise the
            // field is left out.
            if(!RemoteControlBaseApplication.sIsLowServerVersionLowerThan30D)
                msg.put("retain", 1);
            msg.put("template", path);
            msg.put("color", DisplayHelper.annotationColor);
            msg.put("penwidth", 6);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.client.sendText(msg.toString(), true);
    }


    @Override
    public void sendFilePosition(String path, int index) {
        JSONObject msg = new JSONObject();

        try {
            msg.put("act", 11);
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
        JSONObject msg = new JSONObject();
        JSONArray arr = new JSONArray();

        try {

            // The update clause appends each name, so the loop copies the list into the array in
            // order. An empty list gives an empty "filenames" array.
            for(Iterator iterator = fileList.iterator(); iterator.hasNext(); arr.put((String)iterator.next())) {
                ;
            }

            msg.put("act", 11);
            msg.put("cmd", 8);
            msg.put("filenames", arr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.client.sendText(msg.toString(), true);
    }

    @Override
    public void sendRotate(int index, int angle) {
        JSONObject msg = new JSONObject();

        try {
            msg.put("act", 11);
            msg.put("cmd", 9);
            msg.put("angle", angle);
            // The index is sent as given, with no one-based shift.
            msg.put("position", index);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.client.sendText(msg.toString(), true);
    }


    @Override
    public void sendCloseViewer() {
        JSONObject msg = new JSONObject();

        try {
            msg.put("act", 11);
            msg.put("cmd", 10);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.client.sendText(msg.toString(), true);
    }

    /**
     * Unlike sendFileList (cmd 8), this cmd 11 message adds a starting position. It also carries
     * the same retain, colour and pen width fields as sendOpenFile.
     */
    public void sendFileListAt(List<String> fileList, int position) {
        JSONObject msg = new JSONObject();
        JSONArray arr = new JSONArray();

        try {
            Iterator iterator = fileList.iterator();

            while(iterator.hasNext()) {
                String item = (String)iterator.next();
                arr.put(item);
            }

            msg.put("act", 11);
            msg.put("cmd", 11);
            msg.put("filenames", arr);
            msg.put("position", position);
            if(!RemoteControlBaseApplication.sIsLowServerVersionLowerThan30D)
                msg.put("retain", 1);
            msg.put("color", DisplayHelper.annotationColor);
            msg.put("penwidth", 6);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.client.sendText(msg.toString(), true);
    }

    public void sendScrollTo(int pos) {
        JSONObject msg = new JSONObject();

        try {
            msg.put("act", 11);
            msg.put("cmd", 12);
            msg.put("position", pos);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.client.sendText(msg.toString(), true);
    }

    @Override
    public void sendGoToPage(int pageNumber) {
        JSONObject msg = new JSONObject();

        try {
            msg.put("act", 11);
            msg.put("cmd", 2);
            // Example: pageNumber 4 is sent as position 5.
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
            msg.put("act", 11);
            msg.put("cmd", 3);
            // Start and stop share cmd 3 and differ only in type: 1 here, 2 in sendStopPlay.
            msg.put("type", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.client.sendText(msg.toString(), true);
    }

    public void sendColor(int color) {
        JSONObject msg = new JSONObject();

        try {
            msg.put("act", 11);
            msg.put("cmd", 14);
            msg.put("color", color);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.client.sendText(msg.toString(), true);
    }

    public void sendUndo() {
        JSONObject msg = new JSONObject();

        try {
            msg.put("act", 11);
            msg.put("cmd", 15);
            // Undo carries step -1; redo (cmd 16) carries no step.
            msg.put("step", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.client.sendText(msg.toString(), true);
    }

    public void sendRedo() {
        JSONObject msg = new JSONObject();

        try {
            msg.put("act", 11);
            msg.put("cmd", 16);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.client.sendText(msg.toString(), true);
    }

    @Override
    public void sendStopPlay() {
        JSONObject msg = new JSONObject();

        try {
            msg.put("act", 11);
            msg.put("cmd", 3);
            msg.put("type", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.client.sendText(msg.toString(), true);
    }


    @Override
    public void sendPageMedal(int pageIndexFrom0, int medal) {
        JSONObject msg = new JSONObject();

        try {
            msg.put("act", 11);
            // Medal is cmd 4 here, while the act 9 sender uses cmd 5.
            msg.put("cmd", 4);
            msg.put("position", pageIndexFrom0 + 1);
            msg.put("medal", medal);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.client.sendText(msg.toString(), true);
    }

    public void sendClearDrawing() {
        JSONObject msg = new JSONObject();

        try {
            msg.put("act", 11);
            msg.put("cmd", 13);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.client.sendText(msg.toString(), true);
    }

    @Override
    public void sendSkipToPage(int pageNumber) {
        JSONObject msg = new JSONObject();

        try {
            msg.put("act", 11);
            // Skip has its own cmd 7 here instead of reusing the go-to-page message.
            msg.put("cmd", 7);
            msg.put("position", pageNumber + 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.client.sendText(msg.toString(), true);
    }

    @Override
    public void sendPointerEvent(float x, float y, float z, int pageFrom0, RectF bound) {
        String ret = "";
        JSONObject msg = new JSONObject();

        try {
            msg.put("act", 11);
            msg.put("cmd", 6);
            // The first argument goes out as "ratio", y and z become the "x" and "y" fields, and
            // the page index goes out as "type".
            msg.put("ratio", (double)x);
            // coordinates normalized to 0..65535 relative to the bounds
            int absX = (int)(y / bound.width() * 65535.0F);
            // Example: y of 540 in a bound 1080 wide gives 0.5 × 65535 = 32767.5, which is
            // truncated to 32767.
            int absY = (int)(z / bound.height() * 65535.0F);
            msg.put("x", absX);
            msg.put("y", absY);
            msg.put("type", pageFrom0);
            ret = msg.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Unlike the other commands here, pointer moves pass false as the second sendText
        // argument.
        this.client.sendText(ret, false);
    }

    @Override
    public void sendEnableDrawing(boolean enable, int cmd, int color) {
        JSONObject msg = new JSONObject();

        try {
            msg.put("act", 11);
            msg.put("cmd", 5);
            msg.put("enable", enable);
            msg.put("color", color);
            // The pen-type argument goes out as "type", next to the enable flag and the colour.
            msg.put("type", cmd);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.client.sendText(msg.toString(), true);
    }


}
