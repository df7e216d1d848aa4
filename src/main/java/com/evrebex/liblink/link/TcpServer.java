/*
 * Accepts TCP connections on port 7991 and reads one length-prefixed packet per connection on its
 * own thread. It passes the body, without the two-byte header, and the peer's address to
 * ItemListener.onItemAdded. The constructor starts accepting at once, and start() first shuts down
 * any earlier accept thread. If the port cannot be bound, the accept thread waits 2000 ms and
 * starts a replacement.
 */
package com.evrebex.liblink.link;

import com.evrebex.liblink.callback.ItemListener;
import com.evrebex.liblink.model.NamedBytes;
import com.evrebex.liblink.util.ByteEncoder;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;

public class TcpServer {
    /**
     * Used twice: as the read timeout on each accepted socket and as the delay before retrying a
     * failed bind.
     */
    private final int socketTimeout = 2000;
    private ItemListener itemListener;
    private AcceptThread acceptThread;

    public TcpServer(){
        start();
    }

    public void setItemListener(ItemListener pListener){
        itemListener = pListener;
    }

    public void start() {
        stop();
        acceptThread = new AcceptThread();
        acceptThread.start();
    }

    public void stop(){
        if(acceptThread != null){
            acceptThread.shutdown();
        }
    }

    private class AcceptThread extends Thread{
        private ServerSocket serverSocket;
        private boolean running;
        private Thread thread;

        public AcceptThread(){
            running = true;
        }

        /**
         * Closing the server socket makes a blocked accept() throw, so the loop rechecks running
         * and ends; nothing happens until run() has recorded its thread.
         */
        public void shutdown(){
            running = false;

            if(thread != null){
                try {
                    if(serverSocket != null)
                        serverSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                thread.interrupt();
            }
        }

        @Override
        public void run() {
            thread = Thread.currentThread();

            try {
                serverSocket = new ServerSocket(7991);
                // Set after construction, the address is already bound, so this affects later
                // binds of the socket.
                serverSocket.setReuseAddress(true);
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    Thread.sleep(socketTimeout);
                } catch (InterruptedException ie) {
                    return;
                }
                // start() calls stop() on this same thread and then launches a new AcceptThread,
                // which makes a fresh bind attempt; this thread then returns.
                if (running)
                    start();
                return;
            }

            while (running){
                try {
                    Socket socket = serverSocket.accept();
                    // A read that stalls for more than 2000 ms throws, the exception is caught in
                    // ClientThread, and nothing from that connection is delivered.
                    socket.setSoTimeout(socketTimeout);

                    ClientThread clientThread = new ClientThread(socket);
                    clientThread.start();
                } catch (IOException pE){
                }
            }
        }

    }

    private class ClientThread extends Thread{
        private Socket socket;
        private final int bufferSize = 1500;
        private final int headerSize = 2;
        public ClientThread(Socket pSocket){
            socket = pSocket;
        }

        @Override
        public void run() {
            try {
                InputStream inputStream = socket.getInputStream();
                byte[] buffer = new byte[bufferSize];
                int len = 0;
                int offset = 0;

                // 前两字节为包总长度（含头）
                byte[] headerBuffer = new byte[headerSize];
                // The first two bytes give the total packet length including themselves.
                inputStream.read(headerBuffer);
                // A header that decodes to 13 gives an 11-byte body: the type byte plus 10 bytes
                // of payload.
                int bodyLength = ByteEncoder.decodeLength(headerBuffer) - headerSize;
                // A decoded length below 2 cannot hold a body, so the connection is closed without
                // delivery.
                if (bodyLength < 0) {
                    inputStream.close();
                    return;
                }
                byte[] byteHeader = new byte[bodyLength];
                // Reads at most 1500 bytes at a time and stops at the declared length or when
                // read() returns -1 at the end of the stream.
                while (offset < byteHeader.length
                        && (len = inputStream.read(buffer, 0, Math.min(buffer.length, byteHeader.length - offset))) > 0) {
                    System.arraycopy(buffer, 0, byteHeader, offset, len);
                    offset += len;
                }

                // Delivers the array sized to the declared length once at least one body byte has
                // arrived; an empty body is not delivered.
                if(offset > 0){
                    itemListener.onItemAdded(new NamedBytes(socket.getInetAddress().getHostAddress(),byteHeader));
                }

                inputStream.close();
            }catch (Exception pE){
                pE.printStackTrace();
            }finally {
                try {
                    socket.close();
                } catch (IOException pE) {
                    pE.printStackTrace();
                }
            }
        }
    }
}
