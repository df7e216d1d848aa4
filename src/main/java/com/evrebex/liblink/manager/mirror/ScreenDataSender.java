/*
 * Streams queued byte arrays to the host over TCP once the host agrees through the shared
 * CommandManager. sendStartCommand sends act 14, cmd 1; when a reply with act 14, cmd 101 arrives,
 * onModel starts a thread that runs run(). That thread connects to the default host on port 7994
 * and drains the queue filled by enqueue, writing each array as its length encoded by ByteEncoder
 * followed by its bytes. The SenderListener hears of a connection, a network failure, a cmd 102
 * reply and an emptied queue, and stop() ends the loop.
 */
package com.evrebex.liblink.manager.mirror;

import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.callback.ModelCallback;
import com.evrebex.liblink.link.CommandManager;
import com.evrebex.liblink.model.JsonCommand;
import com.evrebex.liblink.util.ByteEncoder;
import com.evrebex.liblink.util.EventTracker;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 连接TCP服务器，发送屏幕数据。
 * 先建立TCP连接然后向host请求镜像Socket端口，成功会连接
 */

public class ScreenDataSender implements ModelCallback, Runnable {

    public interface SenderListener {
        void onConnected();
        void onDisconnected();
        void onNetworkError();
        void onQueueEmpty();
    }

    /**
     * The queue is unbounded, so arrays enqueued before the socket connects wait here until run()
     * drains them.
     */
    private LinkedBlockingQueue<byte[]> dataQueue;
    private boolean running = false;
    // 命令管理类
    private CommandManager hostResolver;
    private SenderListener listener;
    private volatile Thread senderThread;

    public ScreenDataSender() {
        // 初始化命令管理类
        hostResolver = CommandManager.getInstance();
        // Registering here makes replies to the start and stop commands reach onModel.
        hostResolver.setModelCallback(this);
        dataQueue = new LinkedBlockingQueue();
    }

    public void enqueue(byte[] data) {
        try {
            // put() only fails if the calling thread is interrupted; the array is then dropped and
            // the trace printed.
            dataQueue.put(data);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        // This flag is cleared before the interrupt so that, once take() throws, the loop
        // condition fails and run() closes the stream and socket.
        this.running = false;
        Thread thread = senderThread;
        if (thread != null) {
            thread.interrupt();
        }
    }

    public void setListener(SenderListener listener) {
        this.listener = listener;
    }

    public void sendStartCommand() {
        JSONObject object = new JSONObject();
        try {
            object.put("act", 14);
            object.put("cmd", 1);
            String data = object.toString();
            hostResolver.sendText(data, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendStopCommand() {
        JSONObject object = new JSONObject();
        try {
            object.put("act", 14);
            object.put("cmd", 2);
            String data = object.toString();
            hostResolver.sendText(data, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 实现 ModelCallback 接口
     * 处理命令事件回调
     * @param jsonCommand 接收到的命令
     */
    @Override
    public void onModel(JsonCommand jsonCommand) {
        // Only act 14 is handled. A 101 starts the sender thread unless running is already set, a
        // 102 reports a host-side disconnect, and other cmd values are ignored.
        if (jsonCommand.getAct() == 14) {
            switch (jsonCommand.getCmd()) {
                case 101:
                    if (!running) {
                        senderThread = new Thread(this);
                        senderThread.start();
                        EventTracker.onEvent(RemoteControlBaseApplication.getApplicationContext(), "MirroringSuccess");
                    }
                    break;
                case 102:
                    if(listener != null) {
                        listener.onDisconnected();
                    }
                    break;
            }
        }
    }

    @Override
    public void run() {
        // 连接socket
        running = true;
        Socket socket = new Socket();
        InetSocketAddress address = new InetSocketAddress(CommandManager.getInstance().getDefaultHost(), 7994);
        OutputStream stream;
        try {
            // connect() without a timeout waits until the host accepts or refuses. A failure
            // reports a network error when a listener is set and ends the thread without
            // onConnected.
            socket.connect(address);
            socket.setSoTimeout(4 * 1000);
            stream = new DataOutputStream(socket.getOutputStream());
        } catch (IOException e) {
            if (listener != null) {
                EventTracker.onEvent(RemoteControlBaseApplication.getApplicationContext(), "MirroringFailed");
                listener.onNetworkError();
            }
            try {
                socket.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            return;
        }
        if (listener != null) {
            listener.onConnected();
        }

        // 开始发送视频流数据
        while (running) {
            try {
                // take() blocks while the queue is empty; stop() interrupts it so the loop
                // ends.
                byte[] buffer = dataQueue.take();
                // Example: a 1,200-byte array goes out as ByteEncoder's encoding of 1200L, then
                // the 1,200 bytes, then a flush.
                stream.write(ByteEncoder.toBytes((long) buffer.length));
                stream.write(buffer);
                stream.flush();
                if (dataQueue.size() == 0 && listener != null) {
                    listener.onQueueEmpty();
                }
            } catch (InterruptedException e) {
                // After an interrupt the loop re-checks running, so it only ends once stop() has
                // cleared the flag.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();

                if (listener != null) {
                    EventTracker.onEvent(RemoteControlBaseApplication.getApplicationContext(), "MirroringFailed");
                    listener.onNetworkError();
                }
                break;
            }
        }
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
