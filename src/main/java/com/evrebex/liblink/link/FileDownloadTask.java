package com.evrebex.liblink.link;

import com.evrebex.liblink.callback.NodeListener;
import com.evrebex.liblink.model.FileRecord;
import com.evrebex.liblink.util.ByteEncoder;

import org.json.JSONObject;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.ref.SoftReference;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Fetches one file from the PC's listening port: sends the request JSON as a command frame, then
 * appends what the PC sends to taskInfo.path from the resume offset (taskInfo.lastModified).
 * The listener gets onNodeRemoved when the file is complete, onNodeSelected otherwise.
 */
public class FileDownloadTask implements Runnable {
    private static final int CONNECT_TIMEOUT_MS = 4000;
    private static final int READ_TIMEOUT_MS = 10000;
    public FileRecord taskInfo;
    public JSONObject requestJson;
    public String host;
    public int port;
    private final SoftReference<NodeListener> parent;

    public FileDownloadTask(SoftReference<NodeListener> parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        boolean complete = false;
        Socket socket = new Socket();
        RandomAccessFile output = null;
        try {
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
            socket.setSoTimeout(READ_TIMEOUT_MS);
            DataOutputStream request = new DataOutputStream(socket.getOutputStream());
            byte[] json = requestJson.toString().getBytes("UTF-8");
            request.write(ByteEncoder.encodeLength(json.length + 3));
            request.write(1);
            request.write(json);
            request.flush();
            output = new RandomAccessFile(taskInfo.path, "rw");
            output.setLength(taskInfo.lastModified);
            output.seek(taskInfo.lastModified);
            long received = taskInfo.lastModified;
            InputStream input = socket.getInputStream();
            byte[] buffer = new byte[8192];
            int read;
            while (received < taskInfo.size && !Thread.currentThread().isInterrupted()
                    && (read = input.read(buffer)) > 0) {
                output.write(buffer, 0, read);
                received += read;
            }
            complete = received == taskInfo.size;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        NodeListener listener = parent != null ? parent.get() : null;
        if (listener != null) {
            if (complete) {
                listener.onNodeRemoved(taskInfo);
            } else {
                listener.onNodeSelected(taskInfo);
            }
        }
    }
}
