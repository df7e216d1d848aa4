/*
 * Tracks file transfers on the act 5 channel and builds the socket tasks that move the bytes. The
 * inherited cache records which transmit ids are sent or pending, and markSent adds a notice to
 * the peer on top of that. onSelect routes incoming act 5 commands to the MapListener, which must
 * be set with setListener first. The two task builders read the peer's listening port and size or
 * offset from a request's params and copy them onto the FileRecord. Each returns an unstarted task
 * aimed at the manager's default host, or null if the request JSON cannot be built.
 */
package com.evrebex.liblink.transfer;

import com.evrebex.liblink.callback.MapListener;
import com.evrebex.liblink.callback.NodeListener;
import com.evrebex.liblink.link.CommandManager;
import com.evrebex.liblink.link.FileDownloadTask;
import com.evrebex.liblink.link.FileUploadTask;
import com.evrebex.liblink.model.FileRecord;
import com.evrebex.liblink.model.JsonCommand;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadTransferStore extends TransferStateCache {
    private MapListener listener;

    @Override
    public void markSent(FileRecord item, String path) throws JSONException {
        // The cache flag is set first, so it stays set even if a put below throws JSONException.
        super.markSent(item, path);
        JSONObject msg = new JSONObject();
        msg.put("act", 5);
        msg.put("cmd", 1);
        msg.put("filename", item.fileName);
        msg.put("filesize", item.size);
        // The record's subtitle supplies the device UUID, and the path argument is sent as the
        // transmit id.
        msg.put("deviceUUID", item.subtitle);
        msg.put("transmitID", path);
        CommandManager.getInstance().sendText(msg.toString(), true);
    }

    @Override
    public String getStoredFileName(String localFile) {
        String result;
        if (null == localFile) {
            result = "";
        } else {
            // Keeps only the text after the last separator, so "/data/docs/a.pdf" gives "a.pdf". A
            // name with no separator is returned as is, and null gives an empty string.
            int pos = localFile.lastIndexOf(File.separatorChar);
            if (pos < 0) {
                result = localFile;
            } else {
                result = localFile.substring(pos + 1);
            }
        }
        return result;
    }

    @Override
    public void onSelect(JsonCommand item) {
        int act = item.getAct();
        int cmd = item.cmd;
        HashMap<String, Object> params = item.getParams();
        // Only act 5 is handled. cmd 2 and 6 report an item with its params, cmd 8 and 4 report
        // the params alone, and any other act or cmd is dropped.
        if (act == 5) {
            switch (cmd) {
                case 2:
                    this.listener.onItemAdded(item, params);
                    break;
                case 6:
                    this.listener.onItemUpdated(item, params);
                    break;
                case 8:
                    this.listener.onMapUpdated(params);
                    break;
                case 4:
                    this.listener.onMapAdded(params);
                    break;
            }
        }

    }

    @Override
    public void setListener(MapListener listener) {
        this.listener = listener;
    }

    @Override
    public Runnable createSendTask(JsonCommand request, FileRecord localFile) {
        String transmitID = (String) request.getParams().get("transmitID");
        int listeningport = (int) request.getParams().get("listeningport");

        long startposition;
        try {
            // The start offset may arrive as a Long or an Integer. The Long cast is tried first,
            // and if it fails the value is read as an int and widened.
            startposition = (long) request.getParams().get("startposition");
        } catch (Exception e) {
            e.printStackTrace();
            startposition = (long) ((int) request.getParams().get("startposition"));
        }

        // lastModified is reused as the resume offset for the upload.
        localFile.lastModified = startposition;
        String deviceUUID = localFile.subtitle;
        JSONObject responseMsg = new JSONObject();

        try {
            responseMsg.put("cmd", 1);
            responseMsg.put("filename", localFile.fileName);
            responseMsg.put("filesize", localFile.size);
            responseMsg.put("deviceUUID", deviceUUID);
            responseMsg.put("transmitID", transmitID);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        FileUploadTask task = new FileUploadTask();
        task.taskInfo = localFile;
        task.host = CommandManager.getInstance().getDefaultHost();
        task.port = listeningport;
        // The reply JSON carries cmd 1 and no act field, and it is handed to the task as its
        // request.
        task.requestJson = responseMsg;
        return task;
    }

    @Override
    public Runnable createReceiveTask(JsonCommand request, FileRecord localFile, SoftReference<NodeListener> parent) {
        String transmitID = (String) request.getParams().get("transmitID");
        int listeningport = (int) request.getParams().get("listeningport");

        long filesize;
        try {
            filesize = (Long) request.getParams().get("filesize");
        } catch (Exception e) {
            e.printStackTrace();
            filesize = (long) ((int) request.getParams().get("filesize"));
        }

        // The peer's reported size replaces the record's size. The record's lastModified goes out
        // unchanged as the start position, and its mimeType goes out as userinfo.
        localFile.size = filesize;
        String titleToShow = localFile.fileName;
        String deviceUUID = localFile.subtitle;
        JSONObject downloadRequest = new JSONObject();

        try {
            downloadRequest.put("cmd", 5);
            downloadRequest.put("filename", titleToShow);
            downloadRequest.put("deviceUUID", deviceUUID);
            downloadRequest.put("startposition", localFile.lastModified);
            downloadRequest.put("userinfo", localFile.mimeType);
            downloadRequest.put("transmitID", transmitID);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        FileDownloadTask response = new FileDownloadTask(parent);
        response.taskInfo = localFile;
        response.requestJson = downloadRequest;
        response.host = CommandManager.getInstance().getDefaultHost();
        response.port = listeningport;
        return response;
    }
}
