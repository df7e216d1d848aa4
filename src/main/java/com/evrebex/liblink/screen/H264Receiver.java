package com.evrebex.liblink.screen;

import com.evrebex.liblink.callback.StepListener;
import com.evrebex.liblink.util.ByteEncoder;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 在7993端口接收带4字节长度前缀的帧数据
 */
public class H264Receiver {
    public interface FrameConsumer {
        void onFrame(byte[] data);
    }

    public interface ConnectionListener {
        /*连接建立*/
        void onConnectionStart();

        /*连接断开或流结束*/
        void onStreamEnd();

        void onStreamTimeout();
    }

    public interface NalListener {
        void onNal(byte[] nal);

        void onBadFrame();
    }

    private class RateSample {
        public long time;
        public int bytes;

        public RateSample(int bytes, long time) {
            this.bytes = bytes;
            this.time = time;
        }
    }

    private byte[] readBuffer = new byte[1400];

    private byte[] frameBuffer = new byte[2097152];
    private byte[] tempBuffer = new byte[2097152];

    private int bufferedLength = 0;

    private long lastSampleTime;//最后一次采样的时间
    private long lastReportTime;//最后一次报告的时间
    private int windowBytes;
    private LinkedList<RateSample> samples = new LinkedList<>();
    private StepListener statsListener;

    private NalListener nalListener;
    private FrameConsumer frameConsumer;

    private ReaderThread readerThread;
    private List<ConnectionListener> connectionListeners;
    private AcceptThread acceptThread;

    public H264Receiver() {
        connectionListeners = new ArrayList<ConnectionListener>();
    }

    public void start() {
        stop();
        acceptThread = new AcceptThread();
        acceptThread.start();
    }

    public void stop() {
        if (readerThread != null) {
            //关闭读取线程
            readerThread.close2();
            readerThread = null;
        }
        //如果包含接收端的线程
        if (acceptThread != null) {
            acceptThread.stopAccepting();
            acceptThread = null;
        }
    }

    public void addConnectionListener(ConnectionListener ary) {
        if (ary != null && !connectionListeners.contains(ary)) {
            connectionListeners.add(ary);
        }
    }

    public void setNalListener(NalListener nalListener) {
        this.nalListener = nalListener;
    }

    public void setFrameConsumer(FrameConsumer frameConsumer) {
        this.frameConsumer = frameConsumer;
    }

    public void setStatsListener(StepListener statsListener) {
        this.statsListener = statsListener;
    }

    //统计最近60秒的接收速率，每5秒上报一次
    private void recordBytes(int count) {
        long currentTimeMillis = System.currentTimeMillis();
        samples.add(new RateSample(count, currentTimeMillis));
        windowBytes += count;
        while (currentTimeMillis - samples.get(0).time > 1000 * 60) {
            RateSample first = samples.removeFirst();
            windowBytes -= first.bytes;
        }
        //60秒内平均每秒的流量，单位KB
        float mbps = windowBytes / 60.0f / 1024.0f;
        long sampleTime = System.currentTimeMillis();
        lastSampleTime = sampleTime;
        if (sampleTime - lastReportTime > 1000 * 5) {
            lastReportTime = System.currentTimeMillis();
            statsListener.onProgress(mbps);
        }
    }

    //读取一个连接上的数据
    private class ReaderThread extends Thread {
        Socket socket;
        boolean running = true;
        Thread thread;

        public ReaderThread(Socket socket) {
            this.socket = socket;
        }

        public void close2() {
            running = false;
            if (thread != null) {
                thread.interrupt();
            }
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        public void run() {
            thread = Thread.currentThread();
            InputStream reader = null;

            for (ConnectionListener ary : connectionListeners) {
                ary.onConnectionStart();
            }

            try {
                if (socket == null)
                    return;
                //获得输入流读取字节
                reader = socket.getInputStream();
                //设置socket通道读信息的超时时间为4秒钟
                socket.setSoTimeout(1000 * 4);
                //设置已读数据长度为0
                bufferedLength = 0;

                while (running) {
                    try {
                        //读取的数据长度
                        int count = reader.read(readBuffer);
                        socket.setSoTimeout(1000 * 4);
                        if (count > 0 && bufferedLength < frameBuffer.length - 14000) {
                            //把读到的数据追加到帧缓冲区
                            System.arraycopy(readBuffer, 0, frameBuffer,
                                    bufferedLength, count);
                            bufferedLength += count;
                            //解析完整的帧
                            parseFrames();
                            recordBytes(count);
                        } else {
                            //读到流末尾
                            if (connectionListeners.size() > 0) {
                                for (ConnectionListener ary : connectionListeners) {
                                    ary.onStreamEnd();
                                }
                                Thread.interrupted();
                                break;
                            }
                        }
                    } catch (SocketTimeoutException e) {
                        //处理超时错误
                        for (ConnectionListener ary : connectionListeners) {
                            ary.onStreamTimeout();
                        }
                    }
                }
            } catch (IOException e) {
                for (ConnectionListener ary : connectionListeners) {
                    ary.onStreamEnd();
                }
                Thread.interrupted();
                e.printStackTrace();
            } finally {
                try {
                    //关闭输入流
                    if (reader != null) {
                        reader.close();
                    }
                    //清空已缓冲长度
                    bufferedLength = 0;
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }

        boolean incomplete = false;
        long frameLength;//帧画长度
        int parsePos = 0;
        int frameSize = 0;

        /*按4字节长度前缀拆分帧*/
        private void parseFrames() {
            //防止越界

            while (parsePos < bufferedLength - 4) {
                byte[] header = new byte[4];
                System.arraycopy(frameBuffer, parsePos, header, 0, 4);
                frameLength = ByteEncoder.decodeLength(header);
                //长度不合法，丢弃缓冲区中的数据
                if (frameLength <= 4) {
                    parsePos = 0;
                    bufferedLength = 0;
                    incomplete = false;
                    break;
                }
                //缓冲区里除了这一帧还有后续数据
                if (frameLength < bufferedLength - parsePos) {
                    frameSize = (int) (frameLength - 4);
                    byte[] frame = new byte[frameSize];
                    System.arraycopy(frameBuffer, parsePos + 4, frame, 0, frameSize);
                    //把帧序分发给分发器
                    dispatchNal(frame);
                    //移到下一帧
                    parsePos += frameLength;
                    //缓冲区恰好是一整帧
                } else if (frameLength == bufferedLength - parsePos) {
                    frameSize = (int) (frameLength - 4);
                    byte[] frame = new byte[frameSize];
                    System.arraycopy(frameBuffer, parsePos + 4, frame, 0, frameSize);
                    //把帧序分发给分发器
                    dispatchNal(frame);
                    parsePos = 0;
                    bufferedLength = 0;
                } else {
                    incomplete = true;
                    break;
                }
            }
            //把未解析完的数据移到缓冲区开头
            if (incomplete || bufferedLength > 0 && parsePos >= bufferedLength - 4) {
                int move = bufferedLength - parsePos;
                if (move >= 0) {
                    System.arraycopy(frameBuffer, parsePos, tempBuffer, 0, move);
                    System.arraycopy(tempBuffer, 0, frameBuffer, 0, move);
                    parsePos = 0;
                    incomplete = false;
                    bufferedLength = move;
                }
            }

        }

        private void dispatchNal(byte[] nal) {
            //第2~4字节为1,0,1的是命令数据，去掉5字节头后交给frameConsumer
            if (nal.length > 4 && nal[2] == 1 && nal[3] == 0 && nal[4] == 1) {
                byte[] data = new byte[frameSize - 5];
                System.arraycopy(nal, 5, data, 0, frameSize - 5);
                frameConsumer.onFrame(data);
            } else {
                //类型字节为101时先调用onBadFrame
                if (nal.length > 3 && (nal[3] & 0xff) == 101
                        || nal.length > 4 && nal[3] == 1 && (nal[4] & 0xff) == 101) {
                    if (nalListener != null)
                        nalListener.onBadFrame();
                }
                //如果存在侦测到NAL的监听器
                if (nalListener != null)
                    nalListener.onNal(nal);
            }
        }
    }

    private class AcceptThread extends Thread {
        private ServerSocket serverSocket;
        private boolean running = true;
        private Thread thread;

        public void stopAccepting() {
            running = false;
            if (thread != null) {
                thread.interrupt();
                thread = null;
                try {
                    if (serverSocket != null) {
                        serverSocket.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        public void run() {
            thread = Thread.currentThread();
            try {
                //建立一个服务，监听7993端口
                serverSocket = new ServerSocket(7993);
                while (running) {
                    //阻塞等待连接
                    Socket sock = serverSocket.accept();
                    ReaderThread oldReader = readerThread;
                    if (oldReader != null) {
                        //关闭旧的读取线程，并等待其结束
                        oldReader.close2();
                        try {
                            oldReader.join();
                        } catch (InterruptedException e) {
                            sock.close();
                            break;
                        }
                    }
                    synchronized (H264Receiver.this) {
                        readerThread = new ReaderThread(sock);
                        //重置已缓冲长度
                        bufferedLength = 0;
                        readerThread.start();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

}
