/*
 * Central singleton that frames outgoing text and byte messages for TcpSender or UdpSender and
 * turns incoming packets into callbacks. Incoming data takes two paths: TcpServer hands each TCP
 * body to onItemAdded, and BroadcastListener hands each UDP datagram to onItemRemoved. Each path
 * fills its own queue, drained by TcpInboundLoop or UdpInboundLoop, which read the first byte as
 * heartbeat/binary (0) or JSON (1) and pass parsed JsonCommand objects to dispatch. The
 * constructor starts only the senders; init(Context) starts the server, listener and inbound
 * loops, and stop() shuts them down.
 */
package com.evrebex.liblink.link;

import android.content.Context;

import com.evrebex.liblink.callback.DetailCallback;
import com.evrebex.liblink.callback.FrameListener;
import com.evrebex.liblink.callback.ItemListener;
import com.evrebex.liblink.callback.LoadCallback;
import com.evrebex.liblink.callback.ModelCallback;
import com.evrebex.liblink.callback.ModelChangeListener;
import com.evrebex.liblink.callback.RemoveCallback;
import com.evrebex.liblink.callback.SelectCallback;
import com.evrebex.liblink.callback.TriggerCallback;
import com.evrebex.liblink.config.LinkConstants;
import com.evrebex.liblink.event.ModelEvent;
import com.evrebex.liblink.event.ModelMessage;
import com.evrebex.liblink.model.JsonCommand;
import com.evrebex.liblink.model.NamedBytes;
import com.evrebex.liblink.util.ByteEncoder;
import com.evrebex.liblink.util.NetworkUtils;
import com.renvivex.log.loglib.LogUtil;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 命令管理类
 */
public class CommandManager implements ItemListener{
    /**
     * @status:1   列表           PC => UI
     * @status:2   访问           UI => PC
     * @status:3   状态改变       PC => UI
     * @status:4   条目消失       PC => UI
     * @status:5   选择           UI => PC
     * @status:6   客显选择指令    PC => UI
     * @status:7   详情           PC <=> UI
     * @status:9   报纸指令       PC <=> UI
     * @status:10  小黑板指令     PC <=> UI
     * @status:11  竞赛计分器指令  PC <=> UI
     * @status:14  模式改变       PC => UI
     * @status:101 文件列表       PC => UI
     * @status:102 文件访问       UI => PC
     * @status:21 项目打开        PC => UI
     * @status:22 项目开关改变     PC => UI
     */
    private final int typeCommand = 3;// 0x03=命令,
    /**
     * Written as the type byte in front of text payloads, after the two-byte length on TCP; both
     * inbound loops decode a body whose first byte is 1 as UTF-8 JSON.
     */
    private final int typeText = 1;// 0x01=json字符串，
    private final int typeAck = 2;// 0x02=心跳包

    /**
     * Encoding for outgoing text; the inbound loops decode JSON with UTF-8 as well.
     */
    private final String charset = "utf-8";
    private final int maxRetries = 2;

    //项目目录更新
    private LoadCallback loadCallback;
    //项目状态变更
    private ModelChangeListener modelChangeListener;
    //项目帧更新（ppt）
    private FrameListener frameListener;
    //项目详情信息
    private DetailCallback detailCallback;
    //模式改变
    private ModelCallback modelCallback;
    //项目删除
    private RemoveCallback removeCallback;
    //分享选择文件回调接口
    private ArrayList<SelectCallback> selectCallbacks = new ArrayList<SelectCallback>();
    /**
     * Target for the sendText/sendBytes overloads that take no host; TcpSender drops messages
     * whose host is null, so TCP sends through those overloads do nothing until setDefaultHost is
     * called.
     */
    private String defaultHost;
    private static CommandManager instance;
    /**
     * Filled by onItemAdded from TcpServer's client threads and drained by TcpInboundLoop; the
     * queue is unbounded, so put never waits for space.
     */
    private LinkedBlockingQueue<NamedBytes> tcpQueue = new LinkedBlockingQueue<NamedBytes>();
    /**
     * Filled by onItemRemoved from BroadcastListener's thread and drained by UdpInboundLoop.
     */
    private LinkedBlockingQueue<NamedBytes> udpQueue = new LinkedBlockingQueue<NamedBytes>();

    private TcpInboundLoop tcpInboundLoop;
    private UdpInboundLoop udpInboundLoop;
    private TcpSender tcpSender;
    private UdpSender udpSender;
    private BroadcastListener broadcastListener;
    private TcpServer tcpServer;
    private TriggerCallback triggerCallback;

    /**
     * Only the two sender threads start here; receiving needs a separate call to init.
     */
    private CommandManager() {
        initTcpSender();
        initUdpSender();
    }

    /**
     * Double-checked locking creates the one instance on the first call, so the sender threads
     * start at that moment.
     */
    public static CommandManager getInstance() {
        if (instance == null) {
            synchronized (CommandManager.class) {
                if (instance == null) {
                    instance = new CommandManager();
                }
            }
        }
        return instance;
    }

    public void setDefaultHost(String host) {
        defaultHost = host;
    }

    public String getDefaultHost() {
        return this.defaultHost;
    }

    private void initTcpSender() {
        if (tcpSender == null) {
            tcpSender = new TcpSender();
        }
    }

    private void initUdpSender() {
        if (udpSender == null) {
            udpSender = new UdpSender();
        }
    }

    /**
     * Returns the Wi-Fi broadcast address as a dotted string, or null when NetworkUtils cannot
     * determine it.
     */
    public String getBroadcastIp(Context pContext) {
        InetAddress addr = NetworkUtils.getBroadcastAddress(pContext);
        if (addr == null) {
            return null;
        }
        String ip = addr.getHostAddress();
        return ip;
    }

    /**
     * Same as getBroadcastIp, but for the gateway address.
     */
    public String getGatewayIp(Context pContext) {
        InetAddress addr = NetworkUtils.getGatewayAddress(pContext);
        if (addr == null) {
            return null;
        }
        String ip = addr.getHostAddress();
        return ip;
    }

    /**
     * TcpServer binds TCP 7991 and BroadcastListener binds UDP 7990. Both start their threads in
     * their constructors, so they are handed this object as listener immediately afterwards.
     */
    public void init(Context pContext) {
        tcpServer = new TcpServer();
        tcpServer.setItemListener(this);

        broadcastListener = new BroadcastListener(pContext);
        broadcastListener.setItemListener(this);

        restartTcpLoop();
        restartUdpLoop();
    }

    /**
     * Shuts down any current loop before starting a new one, so a single thread drains tcpQueue;
     * items already queued wait for the new loop.
     */
    public void restartTcpLoop(){
        if(tcpInboundLoop != null){
            tcpInboundLoop.shutdown();
            tcpInboundLoop = null;
        }

        tcpInboundLoop = new TcpInboundLoop();
        tcpInboundLoop.start();
    }

    /**
     * Same replacement as restartTcpLoop, for udpQueue.
     */
    public void restartUdpLoop(){
        if(udpInboundLoop != null){
            udpInboundLoop.shutdown();
            udpInboundLoop = null;
        }
        udpInboundLoop = new UdpInboundLoop();
        udpInboundLoop.start();
    }

    /**
     * Stops the senders, server and listener and sets them to null; the inbound loops are shut
     * down but kept, and the restart methods replace them. sendText recreates the senders lazily
     * after this.
     */
    public void stop(){
        stopTcpSender();
        stopUdpSender();
        stopServer();
        stopBroadcast();

        if(tcpInboundLoop !=null)
            tcpInboundLoop.shutdown();

        if(udpInboundLoop !=null)
            udpInboundLoop.shutdown();
    }

    public void stopTcpSender(){
        if (tcpSender != null){
            tcpSender.shutdown();
            tcpSender = null;
        }
    }

    public void stopUdpSender(){
        if (udpSender != null){
            udpSender.shutdown();
            udpSender = null;
        }
    }

    public void stopBroadcast(){
        if (broadcastListener != null) {
            broadcastListener.stop();
            broadcastListener = null;
        }
    }

    public void stopServer(){
        if (tcpServer != null){
            tcpServer.stop();
            tcpServer = null;
        }
    }

    public void setLoadCallback(LoadCallback pCallback) {
        this.loadCallback = pCallback;
    }

    public void setModelChangeListener(ModelChangeListener listener) {
        this.modelChangeListener = listener;
    }

    public void setFrameListener(FrameListener listener) {
        this.frameListener = listener;
    }

    public void setDetailCallback(DetailCallback pCallback) {
        this.detailCallback = pCallback;
    }

    public void setModelCallback(ModelCallback callback) {
        this.modelCallback = callback;
    }

    public void setRemoveCallback(RemoveCallback callback){
        this.removeCallback = callback;
    }

    public void setTriggerCallback(TriggerCallback callback){
        this.triggerCallback = callback;
    }

    /**
     * Ignores null and duplicates; it synchronizes on the list, the same lock dispatch uses when
     * it copies the list.
     */
    public void addSelectCallback(SelectCallback pCallback) {
        if(pCallback == null)
            return;
        synchronized (selectCallbacks) {
            if(selectCallbacks.contains(pCallback))
                return;
            selectCallbacks.add(pCallback);
        }
    }

    public void removeSelectCallback(SelectCallback pCallback){
        synchronized (selectCallbacks) {
            if(selectCallbacks.contains(pCallback))
                selectCallbacks.remove(pCallback);
        }
    }

    /**
     * Frames the text as type byte 1 followed by the UTF-8 bytes, with no length header because
     * each datagram is one message; "ab" becomes 3 bytes. Unlike sendText, it does not recreate a
     * stopped UdpSender, so after stop() the message is not queued.
     */
    public void sendUdpText(String pData, String pHost) {
        try {
            byte[] valueBytes = pData.getBytes(charset);
            int valueByteLength = valueBytes.length;
            byte[] dataBuffer = new byte[valueByteLength + 1];
            dataBuffer[0] = typeText;
            System.arraycopy(valueBytes, 0, dataBuffer, 1, valueByteLength);

            if (udpSender != null) {
                OutgoingMessage message = new OutgoingMessage(dataBuffer, pHost);
                udpSender.enqueue(message);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void sendText(String pData, boolean pIsTcp) {
        sendText(pData, defaultHost, pIsTcp);
    }

    public void sendText(String pData, String pHost, boolean pIsTcp) {
        sendText(pData, pHost, pIsTcp, false);
    }

    /**
     * pIsAsync matters only for TCP: it makes TcpSender send the message on a separate SendTask
     * thread.
     */
    public void sendText(String pData, String pHost, boolean pIsTcp, boolean pIsAsync) {
        try {
            byte[] valueBytes = pData.getBytes(charset);
            int valueByteLength = valueBytes.length;
            if (pIsTcp) {
                // TCP frame: a two-byte total length that includes the header, type byte 1, then
                // the text. For a 10-byte payload dataLength is 13, and TcpServer reads 11 body
                // bytes after the header.
                int dataLength = valueByteLength + 1 + 2;
                byte[] dataBuffer = new byte[dataLength];
                byte[] hexLength = ByteEncoder.encodeLength(dataLength);
                System.arraycopy(hexLength, 0, dataBuffer, 0, 2);
                dataBuffer[2] = typeText;
                System.arraycopy(valueBytes, 0, dataBuffer, 3, valueByteLength);
                final String string = new String(dataBuffer, charset);
                if (tcpSender == null) {
                    initTcpSender();
                }
                OutgoingMessage message = new OutgoingMessage(dataBuffer, pHost, pIsAsync);
                tcpSender.enqueue(message);
            } else {
                // A UDP frame has no length header: the type byte sits at index 0.
                byte[] dataBuffer = new byte[valueByteLength + 1];
                dataBuffer[0] = typeText;
                System.arraycopy(valueBytes, 0, dataBuffer, 1, valueByteLength);

                if (udpSender == null) {
                    initUdpSender();
                }
                OutgoingMessage message = new OutgoingMessage(dataBuffer, pHost);
                udpSender.enqueue(message);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void sendBytes(byte[] pBytes, boolean pIsTcp) {
        sendBytes(pBytes, defaultHost, pIsTcp);
    }

    public void sendBytes(byte[] pBytes, String pHost, boolean pIsTcp) {
        if (pBytes != null)
            LogUtil.error("NetworkManger", "sendByteMessageWithIP IP: " + pHost + " pIsTcp: " + pIsTcp + " pBuffer: " + pBytes.toString());

        if (pIsTcp) {
            // Same framing as text but with type byte 0; 4 bytes become a 7-byte TCP frame or a
            // 5-byte datagram. Receivers treat type 0 as heartbeat/binary, so a payload whose
            // first byte is 0 arrives as a heartbeat.
            int dataLength = pBytes.length + 1 + 2;
            byte[] hexLength = ByteEncoder.encodeLength(dataLength);
            byte[] dataBuffer = new byte[dataLength];
            System.arraycopy(hexLength, 0, dataBuffer, 0, 2);
            dataBuffer[2] = 0;
            System.arraycopy(pBytes, 0, dataBuffer, 3, pBytes.length);
            if (tcpSender == null) {
                initTcpSender();
            }
            OutgoingMessage message = new OutgoingMessage(dataBuffer, pHost);
            tcpSender.enqueue(message);
        } else {
            byte[] dataBuffer = new byte[pBytes.length + 1];
            dataBuffer[0] = 0;
            System.arraycopy(pBytes, 0, dataBuffer, 1, pBytes.length);
            if (udpSender == null) {
                initUdpSender();
            }
            OutgoingMessage message = new OutgoingMessage(dataBuffer, pHost);
            udpSender.enqueue(message);
        }
    }

    /**
     * Routes a parsed command by its act code to the matching registered callback; codes with no
     * case, and callbacks that are not set, are ignored. When the inbound loops call it, the
     * callbacks run on that loop's background thread.
     */
    public void dispatch(JsonCommand command){
        switch (command.getAct()) {
            // Codes 1 and 101 both report a loaded list through LoadCallback.
            case 1:
            case 101:
                //文件目录下载完成
                if (loadCallback != null)
                    loadCallback.onLoaded(command);
                break;
            case 3:
                if (modelChangeListener != null)
                    modelChangeListener.onModelChanged(command);
                break;
            case 4:
                if (removeCallback != null)
                    removeCallback.onRemove(command);
                break;
            // Codes 5 and 12 go to every registered SelectCallback.
            case 5:
            case 12:
                if (selectCallbacks != null) {
                    ArrayList<SelectCallback> callbacks;
                    synchronized (selectCallbacks) {
                        // The copy is made under the lock so callbacks can add or remove
                        // themselves during notification without a
                        // ConcurrentModificationException, and the lock is not held while they
                        // run.
                        callbacks = new ArrayList<SelectCallback>(selectCallbacks);
                    }
                    for (SelectCallback callback : callbacks) {
                        if (callback != null)
                            callback.onSelect(command);
                    }
                }
                break;
            case 6:
                //客显选择指令
                if (frameListener != null) {
                    frameListener.onFrameModel(command);
                }
                break;
            case 7:
                //项目详情更新
                if (detailCallback != null) {
                    detailCallback.onDetail(command);
                }
                break;
            case 14:
                //模式改变或关屏
                if (modelCallback != null) {
                    modelCallback.onModel(command);
                }
                break;
            // Codes 9, 11 and 10 go to EventBus subscribers instead of a callback: 9 and 11 as
            // ModelEvent, 10 as ModelMessage.
            case 9:
            case 11:
                EventBus.getDefault().post(new ModelEvent(command));
                break;
            case 10:
                EventBus.getDefault().post(new ModelMessage(command));
                break;
        }
    }

    /**
     * Signals activity from the peer. It is called for heartbeats, for TCP JSON commands other
     * than NO_TRIGGER_ACT, and for UDP type-0 datagrams.
     */
    private void notifyTrigger(){
        if(this.triggerCallback != null)
            this.triggerCallback.onTrigger();
    }

    /**
     * Called on TcpServer's per-connection threads with a TCP body; queuing leaves the parsing to
     * TcpInboundLoop, so those threads can close their sockets straight away.
     */
    @Override
    public void onItemAdded(NamedBytes item) {
        try {
            tcpQueue.put(item);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called on BroadcastListener's thread with each datagram; null items are dropped.
     */
    @Override
    public void onItemRemoved(NamedBytes item) {
        if (item != null) {
            try {
                udpQueue.put(item);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Single consumer of tcpQueue. TcpServer has already removed the two-byte length header from
     * each body it takes, so byte 0 is the type byte.
     */
    private class TcpInboundLoop extends Thread{
        private boolean running = true;
        private Thread thread;
        // 头（2字节），包类型（一字节）
        // 若是字符串，一字节标志+JSON字符串
        // 若是其余包（心跳、鼠标等），一字节标志+其余数据
        private int offset = 0;

        public TcpInboundLoop(){
        }

        /**
         * The interrupt wakes a blocked take(); the loop then sees running false and exits.
         */
        public void shutdown(){
            running = false;
            if(thread != null){
                thread.interrupt();
            }
        }

        @Override
        public void run() {
            thread = Thread.currentThread();
            while (running) {
                try {
                    NamedBytes item = tcpQueue.take();
                    byte[] data = item.getData();
                    parseTcpMessage(data, data.length, item.getName());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        public void parseTcpMessage(byte[] pBuffer, int pWidth, String ip) {
            if (pBuffer != null)
                LogUtil.error("NetworkManger", "parseTcpMessage IP: " + ip + " pBuffer: " + pBuffer.toString() + " pWidth: " + pWidth);
            // Fires the trigger when the body byte at index offset+2 is zero; offset is 0 here, so
            // that is the third body byte.
            if (pBuffer.length > offset + 2 && (pBuffer[offset + 2] & 0xFF) == 0) {
                notifyTrigger();
            }

            //数据分类
            if ((pBuffer[0] & 0xFF) == 0 && pBuffer.length > 1) {
                //心跳包
                if((pBuffer[1] & 0xFF) == 0){
                    notifyTrigger();
                }
            } else if ((pBuffer[0] & 0xFF) == 1) {
                //解析json
                try {
                    // pWidth is the body length, so the JSON spans bytes 1 through pWidth-1; for
                    // the 11-byte body above, that is the 10-byte text.
                    String jsonStr = new String(pBuffer, 1, pWidth - 1, "UTF-8");

                    JsonCommand command = new JsonCommand();
                    // The sender's address is stored on the command before parsing, so callbacks
                    // can tell which host sent it.
                    command.setSourceIp(ip);
                    command.parseJson(jsonStr);
                    dispatch(command);

                    // Every TCP JSON command except NO_TRIGGER_ACT also counts as activity; the
                    // UDP loop does not trigger on JSON.
                    if(command.getAct() != LinkConstants.NO_TRIGGER_ACT)
                        notifyTrigger();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Single consumer of udpQueue. Each item is a whole datagram, and byte 0 is the type byte
     * because UDP frames carry no length header.
     */
    private class UdpInboundLoop extends Thread{
        private boolean running = true;
        private Thread thread;
        public UdpInboundLoop(){

        }

        /**
         * Same wake-up as TcpInboundLoop.shutdown: the interrupt ends a blocked take().
         */
        public void shutdown(){
            running = false;
            if(thread != null){
                thread.interrupt();
            }
        }

        @Override
        public void run() {
            thread = Thread.currentThread();
            while (running) {
                try {
                    NamedBytes item = udpQueue.take();
                    byte[] data = item.getData();

                    // A type-0 datagram with a second byte is a plain heartbeat when that byte is
                    // 0. Otherwise it also counts as activity, and the whole datagram, type byte
                    // included, goes to FrameListener.onFrame. A lone 0 byte is ignored.
                    if ((data[0] & 0xFF) == 0 && data.length > 1) {
                        //心跳包
                        if((data[1] & 0xFF) == 0){
                            notifyTrigger();
                        }else{
                            notifyTrigger();

                            //主机鼠标操作返回
                            if (frameListener != null) {
                                frameListener.onFrame(data);
                            }
                        }
                    } else if ((data[0] & 0xFF) == 1) {
                        //解析json
                        try {
                            // Decodes everything after the type byte as JSON and tags it with the
                            // sender's address string from BroadcastListener.
                            String jsonStr = new String(data, 1, data.length - 1, "UTF-8");
                            JsonCommand command = new JsonCommand();
                            //解析使用
                            command.setSourceIp(item.getName());
                            command.parseJson(jsonStr);
                            dispatch(command);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Holds bytes that are already framed plus the target host for one send; TcpSender reads
     * async, and UdpSender ignores it.
     */
    public static class OutgoingMessage {

        public byte[] data;
        public String host;
        public boolean async;


        public OutgoingMessage(byte[] pData, String pHost) {
            this(pData, pHost, false);
        }

        public OutgoingMessage(byte[] pData, String pHost, boolean pAsync) {
            this.data = pData;
            this.host = pHost;
            this.async = pAsync;
        }
    }
}
