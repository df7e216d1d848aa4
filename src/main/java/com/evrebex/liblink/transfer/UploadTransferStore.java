/*
 * Tracks uploads on the act 12 channel, streams file data in framed packets and waits for the
 * peer's confirmation after each upload. A FileSendTask writes the file and a closing frame, then
 * records a PendingTransfer and posts a delayed timeout to the main-looper handler. If onSelect
 * sees act 12 cmd 3 for that id first, it cancels the timeout and reports removal. Otherwise
 * TransferTimeoutHandler removes the entry and reports it when the delay ends. The listener must
 * be set before commands or timeouts arrive, because each of these paths calls it.
 */
package com.evrebex.liblink.transfer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evrebex.liblink.callback.MapListener;
import com.evrebex.liblink.callback.NodeListener;
import com.evrebex.liblink.link.CommandManager;
import com.evrebex.liblink.link.FileDownloadTask;
import com.evrebex.liblink.link.FileUploadTask;
import com.evrebex.liblink.model.FileRecord;
import com.evrebex.liblink.model.JsonCommand;
import com.evrebex.liblink.util.ByteEncoder;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.SoftReference;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadTransferStore extends TransferStateCache {

    /**
     * Equals 291, the code TransferTimeoutHandler checks.
     */
    private static final int MESSAGE_TRANSFER_TIMEOUT = 0x123;
    /**
     * Ten seconds in milliseconds; finishUpload passes the same value as a literal delay.
     */
    private static final int TIMEOUT = 10 * 1000;
    private static final String RESULT_KEY = "result";
    MapListener listener;
    /**
     * Keyed by the record's path plus title, which onSelect matches against the transmitID in a
     * cmd 3 reply. Each value is the PendingTransfer that is also the timeout message's obj, so
     * only that one message is cancelled.
     */
    HashMap<String, Object> pendingTransfers = new HashMap();
    /**
     * Bound to the main looper, so timeout handling runs on the main thread.
     */
    private Handler timeoutHandler = new TransferTimeoutHandler(this, Looper.getMainLooper());

    @Override
    public void markSent(FileRecord item, String path) throws JSONException {
        super.markSent(item, path);
        JSONObject msg = new JSONObject();
        msg.put("act", 12);
        msg.put("cmd", 1);
        msg.put("filename", item.fileName);
        msg.put("filesize", item.size);
        msg.put("deviceUUID", item.subtitle);
        msg.put("transmitID", path);
        // Unlike the act 5 notice, this one also carries the record's uuid and hash.
        msg.put("uuid", item.uuid);
        msg.put("md5", item.getHash());
        CommandManager.getInstance().sendText(msg.toString(), true);
    }

    @Override
    public String getStoredFileName(String localFile) {
        String s;
        if (null == localFile) {
            s = "";
        } else {
            FileRecord task = new FileRecord(localFile);
            // Inserts "_" and the record's hash before the last dot, so "notes.txt" with hash H
            // becomes "notes_H.txt". A name with no dot gives an empty string, and so does a null
            // path.
            int pos = task.fileName.lastIndexOf('.');
            if (pos < 0) {
                s = "";
            } else {
                s = task.fileName.substring(0, pos) + "_" + task.getHash() + task.fileName.substring(pos);
            }
        }
        return s;
    }

    @Override
    public void onSelect(JsonCommand item) {
        int act = item.getAct();
        int cmd = item.cmd;
        Map<String, Object> params = item.getParams();
        if (act == 12) {
            switch (cmd) {
                case 2:
                    // A reply whose result and failreason are both 2 becomes a small map holding
                    // resulttype 1 and the transmit id. That map is reported through onMapAdded
                    // instead of onItemAdded.
                    if (isRefused(params)) {
                        this.listener.onMapAdded(buildRefusedReply(params));
                    } else {
                        // For other replies, "result" is renamed to "resulttype" in the params
                        // map, so the listener sees only the new key.
                        params.put("resulttype", params.get("result"));
                        params.remove("result");
                        this.listener.onItemAdded(item, params);
                    }
                    break;
                case 4:
                    params.put("resulttype", params.get("result"));
                    params.remove("result");
                    this.listener.onMapAdded(params);
                    break;
                case 3:
                    String path = (String) params.get("transmitID");
                    // Cancels the timeout posted with this id's PendingTransfer, then drops the
                    // entry and reports removal.
                    this.timeoutHandler.removeMessages(MESSAGE_TRANSFER_TIMEOUT, this.pendingTransfers.get(path));
                    this.pendingTransfers.remove(path);
                    this.listener.onMapRemoved(params);
                    break;
            }
        } else if (act == 5) {
            // Act 5 cmd 6 and 8 are forwarded to the same listener; other codes are ignored.
            switch (cmd) {
                case 6:
                    this.listener.onItemUpdated(item, params);
                    break;
                case 8:
                    this.listener.onMapUpdated(params);
            }
        }

    }

    private boolean isRefused(Map<String, Object> params) {
        // Read only for cmd 2. failreason is read only when result is 2, and both are unboxed as
        // int.
        return 2 == (int) params.get("result") && (int) params.get("failreason") == 2;
    }

    private Map<String, Object> buildRefusedReply(Map<String, Object> params) {
        HashMap<String, Object> reply = new HashMap();
        reply.put("resulttype", 1);
        reply.put("transmitID", params.get("transmitID"));
        return reply;
    }

    @Override
    public void setListener(MapListener listener) {
        this.listener = listener;
    }

    @Override
    public Runnable createSendTask(JsonCommand request, FileRecord localFile) {
        Map<String, Object> params = request.getParams();
        int listeningport = (int) params.get("listeningport");
        // The peer's start offset becomes the resume point that FileSendTask counts from. No
        // request JSON is attached, unlike the act 5 upload.
        localFile.lastModified = this.readStartPosition(request.params);
        UploadTransferStore.FileSendTask task = new UploadTransferStore.FileSendTask();
        task.taskInfo = localFile;
        task.host = CommandManager.getInstance().getDefaultHost();
        task.port = listeningport;
        return task;
    }

    private long readStartPosition(Map data) {
        long startposition;
        try {
            // Tries a Long first and falls back to an Integer widened to long when that cast
            // fails.
            startposition = (long) data.get("startposition");
        } catch (Exception e) {
            e.printStackTrace();
            startposition = (long) ((int) data.get("startposition"));
        }

        return startposition;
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

        // Builds the same cmd 5 download request as the act 5 store. The size comes from the
        // request, and the start position and mime type come from the record.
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

    private class FileSendTask extends FileUploadTask {

        public FileSendTask() {
        }

        @Override
        protected void sendFileData(Socket socket, DataOutputStream socketOutput, RandomAccessFile inputReader) throws IOException {
            byte[] buffer = new byte[1024];
            // Counting starts at the resume offset, so the byte count includes bytes sent in
            // earlier attempts.
            this.bytesSent = this.taskInfo.lastModified;

            this.progressTimer = new Timer(true);
            // Progress runs every 100 ms on a daemon timer, starting at once.
            this.progressTimer.schedule(this.progressTimerTask, 0L, 100L);
            while(!this.uploadThread.isInterrupted()) {
                int readBytes = inputReader.read(buffer);
                // Stops at end of file, where read returns -1, or when the upload thread is
                // interrupted. A read of 0 also ends the loop.
                if (readBytes <= 0) {
                    break;
                }

                this.bytesSent += (long)readBytes;
                // packet length: 4-byte length field + 32-byte uuid + payload
                Integer packageLen = readBytes + 4 + 32;
                // Example: a full 1024-byte read gives a length field of 1060, followed by the
                // uuid bytes and the 1024 payload bytes.
                socketOutput.write(ByteEncoder.intToBytes(packageLen));
                socketOutput.write(this.taskInfo.uuid.getBytes());
                socketOutput.write(buffer, 0, readBytes);
                socketOutput.flush();
            }

        }

        @Override
        protected void finishUpload(DataOutputStream socketOutput) {
            // The closing frame's length is that of a frame with no payload, 0 + 4 + 32 = 36, and
            // it is followed by the uuid.
            Integer magic = 36;

            try {
                socketOutput.write(ByteEncoder.intToBytes(magic));
                socketOutput.write(this.taskInfo.uuid.getBytes());
                socketOutput.flush();
            } catch (IOException e) {
                // A failed write is only printed; the pending entry and timeout below are still
                // created.
                e.printStackTrace();
            }

            UploadTransferStore.PendingTransfer pendingTask = new UploadTransferStore.PendingTransfer();
            // onSelect looks up this same key from the transmitID in the peer's cmd 3 reply.
            pendingTask.transmitId = this.taskInfo.path + this.taskInfo.title;
            pendingTask.position = this.bytesSent;
            UploadTransferStore.this.pendingTransfers.put(this.taskInfo.path + this.taskInfo.title, pendingTask);
            Message msg = new Message();
            msg.what = UploadTransferStore.MESSAGE_TRANSFER_TIMEOUT;
            msg.obj = pendingTask;
            // If no cmd 3 reply cancels it within 10000 ms, TransferTimeoutHandler removes the
            // entry and reports this byte count.
            UploadTransferStore.this.timeoutHandler.sendMessageDelayed(msg, 10000L);
        }
    }

    class PendingTransfer {

        /**
         * Total bytes counted when the upload finished, including the resume offset.
         */
        public long position;
        public String transmitId;

        private PendingTransfer() {
        }
    }


}
