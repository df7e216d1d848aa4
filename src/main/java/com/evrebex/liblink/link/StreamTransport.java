/*
 * Base for pushing encoded video over TCP. Frames given to enqueueFrame wait in encodeQueue until
 * EncodeThread feeds them to an AvcEncoder. The encoder's output comes back through the encoder
 * listener callbacks, where subclasses put it on sendQueue. SocketSendThread then writes each
 * queued frame, length-prefixed, to host and port, bumping sentCount per frame. Config frames from
 * onConfig are kept so they can be sent again, and connect failures and write errors reach the
 * LifecycleCallback through onHide.
 */
package com.evrebex.liblink.link;

import com.evrebex.liblink.callback.LifecycleCallback;
import com.evrebex.liblink.encoder.AvcEncoder;
import com.evrebex.liblink.util.ByteEncoder;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class StreamTransport implements AvcEncoder.EncoderListener {
    private LifecycleCallback stateListener;

    private int width = 1280;
    private int height = 720;

    String host;

    /**
     * Raw frames waiting for the encoder; nothing here clears it.
     */
    private LinkedBlockingQueue<byte[]> encodeQueue;
    protected LinkedBlockingQueue<byte[]> sendQueue;


    protected AvcEncoder encoder;
    protected EncodeThread encodeThread;
    protected SocketSendThread sendThread;

    /**
     * Bumped by the send thread and read and zeroed by the quality timer on another thread.
     */
    protected int sentCount;

    /**
     * Latest pair from onConfig; subclasses resend both ahead of new frames.
     */
    protected byte[] configFrame;

    protected byte[] extraFrame;

    protected final int bitrateHigh = 4 * 1000 * 1000;
    protected final int bitrateMid = 3 * 1000 * 1000;
    protected final int bitrateLow = 1000 * 1000;

    public StreamTransport() {
        // Host is fixed at construction; SocketSendThread reads it when it connects.
        host = CommandManager.getInstance().getDefaultHost();
        encodeQueue = new LinkedBlockingQueue<>();
        sendQueue = new LinkedBlockingQueue<>();
        encoder = new AvcEncoder(width, height);
        encoder.setListener(this);
    }


    /**
     * A new encoder replaces the old one only when the size changes; the old one is not stopped
     * here.
     */
    public void setResolution(int width, int height) {
        if (this.width == width && this.height == height) {
            return;
        }
        this.width = width;
        this.height = height;
        encoder = new AvcEncoder(width, height);
        encoder.setListener(this);
    }


    public void setBitrate(int index) {
        // Index maps to megabits per second: 0 gives 1 Mbps, 2 gives 3 Mbps.
        encoder.setTargetBitrate((index + 1) * 1000 * 1000);
    }


    public void setStateListener(LifecycleCallback listener) {
        stateListener = listener;
    }

    private void notifyStateOn() {
        if (stateListener != null) {
            stateListener.onShow();
        }
    }

    private void notifyStateOff() {
        if (stateListener != null) {
            stateListener.onHide();
        }
    }

    public void enqueueFrame(byte[] frame) {
        if (frame == null) {
            return;
        }
        try {
            encodeQueue.put(frame);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfig(byte[] cur, byte[] next) {
        configFrame = cur;
        extraFrame = next;
        onFrame(configFrame);
        onFrame(extraFrame);

    }

    class SocketSendThread extends Thread {

        private Socket socket;
        boolean running = false;
        private OutputStream outputStream = null;
        private Thread workerThread;
        private int port;


        public SocketSendThread(int port) {
            this.port = port;
        }

        /**
         * Interrupting wakes a thread blocked in sendQueue.take, which then sees running false and
         * leaves the loop.
         */
        public void halt() {
            running = false;
            if (workerThread != null) {
                workerThread.interrupt();
            }
        }

        private void closeStreams() {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


        @Override
        public void run() {
            super.run();
            running = true;
            workerThread = Thread.currentThread();
            socket = new Socket();
            // Connects on this thread, so a slow connect delays only sending.
            InetSocketAddress address = new InetSocketAddress(host, port);
            try {
                socket.connect(address);
                socket.setSoTimeout(4000);
                outputStream = socket.getOutputStream();
            } catch (IOException e) {
                // A failed connect ends the thread without taking any frame from sendQueue.
                reportConnectFailure();
                closeStreams();
                return;

            }

            while (running) {
                try {
                    byte[] data = sendQueue.take();
                    // Each frame goes out as ByteEncoder's encoding of its length followed by the
                    // bytes.
                    byte[] header = ByteEncoder.encode(data.length);
                    if (outputStream != null) {
                        outputStream.write(header);
                        outputStream.write(data);
                        outputStream.flush();
                    }
                    sentCount++;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    notifyStateOff();
                    break;
                }
            }
            closeStreams();
        }

        /**
         * A connect failure reports through onHide, not onShow.
         */
        private void reportConnectFailure() {
            notifyStateOff();
        }
    }

    /**
     * Blocks on encodeQueue and hands each frame to the current encoder; output arrives through
     * the listener callbacks.
     */
    class EncodeThread extends Thread {
        boolean running = false;

        private Thread workerThread;

        public void halt() {
            running = false;
            if (workerThread != null) {
                workerThread.interrupt();
            }
        }


        @Override
        public void run() {
            super.run();
            workerThread = Thread.currentThread();
            running = true;
            while (running) {
                try {
                    byte[] data = encodeQueue.take();
                    encoder.encodeFrame(data);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
