package com.evrebex.liblink.link;

import com.evrebex.liblink.event.TransmitEvent;
import com.evrebex.liblink.model.FileRecord;
import com.evrebex.liblink.util.ByteEncoder;

import org.json.JSONObject;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

import de.greenrobot.event.EventBus;

/**
 * Sends one file to the PC's listening port. The legacy (act 5) form sends the request JSON as a
 * command frame, then the raw bytes from the resume offset (taskInfo.lastModified); subclasses
 * change the data framing. Progress goes out as TransmitEvent.PROCESS_UPDATE every 100 ms.
 */
public class FileUploadTask implements Runnable {
    private static final int CONNECT_TIMEOUT_MS = 4000;
    public FileRecord taskInfo;
    public String host;
    public int port;
    /** Sent first when set (legacy protocol). */
    public JSONObject requestJson;
    protected long bytesSent;
    protected Timer progressTimer;
    protected TimerTask progressTimerTask;
    protected Thread uploadThread;

    @Override
    public void run() {
        uploadThread = Thread.currentThread();
        progressTimerTask = new ProgressTask();
        Socket socket = new Socket();
        RandomAccessFile input = null;
        try {
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
            DataOutputStream output = new DataOutputStream(socket.getOutputStream());
            if (requestJson != null) {
                byte[] json = requestJson.toString().getBytes("UTF-8");
                output.write(ByteEncoder.encodeLength(json.length + 3));
                output.write(1);
                output.write(json);
            }
            input = new RandomAccessFile(taskInfo.path, "r");
            input.seek(taskInfo.lastModified);
            sendFileData(socket, output, input);
            stopProgress();
            postProgress();
            finishUpload(output);
        } catch (IOException e) {
            e.printStackTrace();
            stopProgress();
            TransmitEvent event = new TransmitEvent();
            event.status = TransmitEvent.TransmitStatus.TRANSMIT_FAILED;
            event.model = taskInfo;
            EventBus.getDefault().post(event);
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** Raw bytes until the end of the file or an interrupt. */
    protected void sendFileData(Socket socket, DataOutputStream socketOutput, RandomAccessFile inputReader)
            throws IOException {
        byte[] buffer = new byte[8192];
        bytesSent = taskInfo.lastModified;
        progressTimer = new Timer(true);
        progressTimer.schedule(progressTimerTask, 0L, 100L);
        int read;
        while (!uploadThread.isInterrupted() && (read = inputReader.read(buffer)) > 0) {
            socketOutput.write(buffer, 0, read);
            bytesSent += read;
        }
        socketOutput.flush();
    }

    protected void finishUpload(DataOutputStream socketOutput) {
        try {
            socketOutput.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void stopProgress() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    final void postProgress() {
        if (taskInfo.size > 0) {
            taskInfo.position = (int) (bytesSent * 100 / taskInfo.size);
        }
        TransmitEvent event = new TransmitEvent();
        event.status = TransmitEvent.TransmitStatus.PROCESS_UPDATE;
        event.model = taskInfo;
        EventBus.getDefault().post(event);
    }

    private class ProgressTask extends TimerTask {
        @Override
        public void run() {
            postProgress();
        }
    }
}
