/*
 * Queues outgoing TCP messages and sends them from one background thread that the constructor
 * starts. Each message opens its own connection to host port 7991, writes the framed bytes and
 * closes; messages with a null host are dropped. Messages flagged async go to a new SendTask
 * thread, so the queue keeps moving while they connect. shutdown() ends the thread.
 */
package com.evrebex.liblink.link;

import com.evrebex.liblink.util.Logger;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.LinkedBlockingQueue;

public class TcpSender {
    private final String threadName = "TCPSender";
    private final int connectTimeout = 4000;
    private LinkedBlockingQueue<CommandManager.OutgoingMessage> queue;

    private SenderThread senderThread;

    public TcpSender() {
        queue = new LinkedBlockingQueue<CommandManager.OutgoingMessage>();

        senderThread = new SenderThread();
        senderThread.start();
    }

    public void shutdown(){
        senderThread.shutdown();
    }

    /**
     * Null messages are ignored; the queue is unbounded, so put() never waits.
     */
    public void enqueue(CommandManager.OutgoingMessage pMessage){
        if(pMessage != null) {
            try {
                queue.put(pMessage);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    class SenderThread extends Thread {

        private Socket socket;
        private OutputStream outputStream;
        private boolean running = true;

        public SenderThread() {
        }

        /**
         * The interrupt wakes a blocked take(); the loop catches it, rechecks running and ends.
         */
        public void shutdown(){
            this.running = false;
            interrupt();
        }

        @Override
        public void run() {
            // Thread.run() does nothing here because no Runnable was passed to the constructor.
            super.run();
            while (running) {
                try {
                    CommandManager.OutgoingMessage message = queue.take();
                    dispatch(message);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }

        private void dispatch(CommandManager.OutgoingMessage message) {
            if (message != null && message.host != null) {
                if (message.async) {
                    sendAsync(message);
                } else {
                    sendDirect(message);
                }
            }
        }

        /**
         * Runs on the sender thread, so each queued message waits for this one's connect, up to
         * the 4000 ms timeout, plus its write.
         */
        private void sendDirect(CommandManager.OutgoingMessage msg) {
            try {
                socket = new Socket();
                InetSocketAddress socketAddress = new InetSocketAddress(msg.host, 7991);
                socket.connect(socketAddress, connectTimeout);
                outputStream = socket.getOutputStream();
                outputStream.write(msg.data);
                outputStream.flush();
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                Logger.writeLog(threadName+":"+e.getMessage());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if(socket != null) {
                        // With SO_LINGER on and a timeout of 1000 (seconds, per
                        // Socket.setSoLinger), close() waits until unsent data is delivered or
                        // that time passes.
                        socket.setSoLinger(true, 1000);
                        socket.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        private void sendAsync(final CommandManager.OutgoingMessage message) {
            new SendTask(this, message).start();
        }
    }

}
