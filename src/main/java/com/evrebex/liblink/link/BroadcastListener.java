/*
 * Receives UDP datagrams on port 7990 on a background thread that the constructor starts. It drops
 * any datagram sent from this device's Wi-Fi address and passes every other one to the
 * ItemListener's onItemRemoved, as a NamedBytes holding the sender's address string and a copy of
 * the payload. CommandManager registers itself as that listener right after construction and calls
 * stop() to close the socket and end the thread.
 */
package com.evrebex.liblink.link;

import android.content.Context;

import com.evrebex.liblink.callback.ItemListener;
import com.evrebex.liblink.model.NamedBytes;
import com.evrebex.liblink.util.NetworkUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public class BroadcastListener {
    /**
     * Size of the receive buffer; DatagramSocket.receive truncates longer datagrams to these 1024
     * bytes.
     */
    private final int packetSize = 1024;
    private ReceiveThread receiveThread;
    private ItemListener itemListener;

    private InetAddress localAddress;

    public BroadcastListener(Context pContext) {
        localAddress = NetworkUtils.getWifiIpAddress(pContext);
        receiveThread = new ReceiveThread();
        receiveThread.start();
    }

    public void setItemListener(ItemListener pListener) {
        itemListener = pListener;
    }

    public void stop() {
        if (receiveThread != null) {
            receiveThread.shutdown();
            receiveThread = null;
        }
    }

    private class ReceiveThread extends Thread {
        private boolean running = true;
        private DatagramSocket socket;
        private Thread thread;

        public ReceiveThread() {
            try {
                // Binding fails if the port is already in use; the socket then stays null and
                // run() leaves its loop at once.
                socket = new DatagramSocket(7990);
                socket.setBroadcast(true);
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }

        /**
         * Closing the socket is what unblocks a pending receive(), which then throws so the loop
         * can see the closed socket; both steps happen only after run() has recorded its thread.
         */
        public void shutdown() {
            running = false;
            if (thread != null) {
                thread.interrupt();

                if (socket != null)
                    socket.close();
            }
        }

        @Override
        public void run() {
            thread = Thread.currentThread();

            byte[] buf = new byte[packetSize];
            int len;
            DatagramPacket dp = new DatagramPacket(buf, buf.length);
            while (running && socket != null && !socket.isClosed()) {
                try {
                    socket.receive(dp);
                    final InetAddress pAddress = dp.getAddress();

                    if (!pAddress.equals(localAddress)) {
                        len = dp.getLength();
                        byte[] byteContents = new byte[len];
                        // Copies the bytes because buf is reused, then resets the length, which
                        // receive() shrinks to each datagram's size, so the next datagram can fill
                        // the whole buffer again.
                        System.arraycopy(dp.getData(), 0, byteContents, 0, len);
                        dp.setLength(packetSize);
                        itemListener.onItemRemoved(new NamedBytes(pAddress.getHostAddress(), byteContents));
                    }
                } catch (IOException pE) {
                    pE.printStackTrace();
                }
            }
        }
    }
}
