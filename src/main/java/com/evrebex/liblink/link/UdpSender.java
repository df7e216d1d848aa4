/*
 * Sends queued messages as UDP datagrams to port 7990 of each message's host, from one background
 * thread that the constructor starts and that owns an unbound DatagramSocket. enqueue only adds to
 * the unbounded queue, so callers never wait on the network. shutdown() clears the running flag
 * and interrupts the thread; the loop then exits and closes the socket.
 */
package com.evrebex.liblink.link;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.concurrent.LinkedBlockingQueue;

/*------UDP发送------*/
public class UdpSender {
    private LinkedBlockingQueue<CommandManager.OutgoingMessage> queue = new LinkedBlockingQueue<CommandManager.OutgoingMessage>();
    private SendThread sendThread;

    public UdpSender() {
        sendThread = new SendThread();
        sendThread.start();
    }

    public void shutdown(){
        sendThread.shutdown();
    }

    public void enqueue(CommandManager.OutgoingMessage pMessage){
        if(pMessage != null) {
            try {
                queue.put(pMessage);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    class SendThread extends Thread {
        private DatagramSocket socket;
        private boolean running = true;

        public SendThread() {
            try {
                // No port is given, so the system picks a local port; if creation fails, run()
                // never enters its loop.
                socket = new DatagramSocket();
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }

        public void shutdown(){
            this.running = false;
            interrupt();
        }

        @Override
        public void run() {
            super.run();
            CommandManager.OutgoingMessage message;
            while (running && socket != null) {
                try {
                    DatagramPacket packet = null;
                    message = queue.take();
                    if (message != null) {
                        // Resolved for each message; a host that cannot be resolved throws, the
                        // exception is caught below, and only that message is dropped.
                        InetAddress targetAddress = InetAddress.getByName(message.host);

                        packet = new DatagramPacket(message.data,
                                message.data.length, targetAddress, 7990);
                        if (socket != null && !socket.isClosed()) {
                            socket.send(packet);
                        }
                    }
                } catch (Exception pE) {
                    pE.printStackTrace();
                }
            }

            // Reached once running is false, so the socket is closed by the sending thread itself.
            if(socket != null && !socket.isClosed())
                socket.close();
        }
    }
}
