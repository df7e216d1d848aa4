/*
 * Sends one outgoing message on its own thread. It opens a new TCP connection to the message's
 * host on port 7991 with a 4000 ms connect timeout, writes the framed bytes once, and closes.
 * TcpSender starts one for each async message.
 */
package com.evrebex.liblink.link;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

class SendTask extends Thread{
    final CommandManager.OutgoingMessage message;
    final TcpSender.SenderThread senderThread;

    SendTask(TcpSender.SenderThread pSenderThread, CommandManager.OutgoingMessage pMessage){
        super();
        this.senderThread = pSenderThread;
        this.message = pMessage;
    }

    @Override
    public void run() {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(message.host, 7991), 4000);
            OutputStream outputStream = socket.getOutputStream();
            outputStream.write(message.data);
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            try {
                // The close runs even if connecting or writing failed.
                socket.setSoLinger(true, 1000);
                socket.close();
            } catch (IOException pE) {
                pE.printStackTrace();
            }
        }
    }
}
