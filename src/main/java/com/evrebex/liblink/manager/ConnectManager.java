/*
 * Manages authentication with a host: it sends a login request through ServerListManager, arms a
 * ten-second timeout on a ConnectHandler, and turns the host's reply into DeviceCallback events.
 * init must run first, because sendConnect reads the connector and local device that init sets. A
 * reply through onInfo, or any listener change, cancels every pending timeout; a timeout that
 * fires instead goes to ConnectHandler, which retries or reports onConnectTimeout. The last host
 * can be stored with saveHost and reused by reconnect.
 */
package com.evrebex.liblink.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.callback.DeviceCallback;
import com.evrebex.liblink.callback.InfoCallback;
import com.evrebex.liblink.model.LabelPair;
import com.evrebex.liblink.model.MethodEntry;
import com.evrebex.liblink.util.CacheStore;
import com.evrebex.liblink.util.EventTracker;

import java.util.concurrent.CopyOnWriteArrayList;

public class ConnectManager implements InfoCallback {
    /**消息延时时间**/
    private final int timeout = 10 * 1000;
    /**
     * These codes are the message kinds ConnectHandler switches on: 1 reports failure on timeout,
     * 2 retries until maxRetries, 3 resends once.
     */
    private final int connectMsg = 1;
    private final int retryMsg = 2;
    private final int resendMsg = 3;
    private final int reservedMsg = 4;
    String hostIp;
    String hostPassword;
    Context appContext = null;
    private MethodEntry localDevice;
    /**向服务器端发送连接请求**/
    private ServerListManager connector = null;
    /**连接请求重试次数**/
    int retryCount = 0;
    /**最大重试次数**/
    int maxRetries = 0;
    private long requestId = 1;
    /**
     * Built with the default Handler constructor, so it binds to the Looper of whichever thread
     * first calls getInstance, and that thread must have a Looper.
     */
    private Handler handler = new ConnectHandler(this);
    /**
     * Copy-on-write lets ConnectHandler and onInfo loop over listeners while other code adds or
     * removes them.
     */
    CopyOnWriteArrayList<DeviceCallback> listeners;
    private static ConnectManager instance = null;

    public static ConnectManager getInstance() {
        if(instance == null) {
            synchronized (ConnectManager.class){
                if(instance == null) instance = new ConnectManager();
            }
        }
        return instance;
    }

    private ConnectManager(){
        listeners = new CopyOnWriteArrayList<DeviceCallback>();
    }

    public void init (Context context) {
        // Only the first call takes effect; later calls with another context are ignored.
        if(appContext == null) {
            appContext = context.getApplicationContext();
            //获取设备对象
            localDevice = RemoteControlBaseApplication.getApp().getLocalDeviceInfo();
            connector = ServerListManager.getInstance(appContext);
            //添加监听器
            connector.setLoginListener(this);
        }
    }

    /**
     * Stores the target first because onInfo and ConnectHandler read it; earlier timers are
     * dropped so only this request's timeout can fire, and that timeout reports failure without
     * retrying.
     */
    public void connect(String hostIp, String hostPassword) {
        //保存服务器IP
        this.hostIp = hostIp;
        //保存服务器密码
        this.hostPassword = hostPassword;
        //移除重试和重发消息
        cancelPending();
        //清空handler该消息
        handler.removeMessages(connectMsg);
        //发送连接请求
        sendConnect(connectMsg, this.hostIp, this.hostPassword);
    }


    /**
     * Starts a counted retry loop against the host stored by saveHost; with no stored pair,
     * pending timers are still cancelled but nothing is sent. retryCount starts at 1 because this
     * first send counts as attempt one.
     */
    public void reconnect(int maxRetries) {
        //移除重试和重发消息
        cancelPending();
        //清空handler该消息
        handler.removeMessages(connectMsg);
        //重置重试次数
        retryCount = 1;
        requestId = 1;
        //获取最大重试次数
        this.maxRetries = maxRetries;
        //获取上一次连接的IP地址
        LabelPair host = loadHost();
        if(host != null) {
            //保存IP地址
            hostIp = host.key;
            //保存连接密码
            hostPassword = host.value;
            //发送连接请求
            sendConnect(retryMsg, hostIp, hostPassword);
        }
    }

    public void saveHost(String ip, String password) {
        SharedPreferences.Editor editor = CacheStore.getEditor();
        editor.putString("hostIP", ip);
        editor.putString("hostPassword", password);
        CacheStore.apply(editor);
    }

    public LabelPair loadHost() {
        String ip = CacheStore.getString("hostIP", null);
        String password =CacheStore.getString("hostPassword", null);
        // Both keys must be present; if either is missing, the host is treated as absent.
        return (ip == null || password == null) ? null : new LabelPair(ip, password);
    }

    /**
     * Description:移除重试和重发消息
     */
    public void cancelPending() {
        handler.removeMessages(resendMsg);
        handler.removeMessages(retryMsg);
    }

    /**
     * Description:添加监听器
     * @param listener
     */
    public void addListener(DeviceCallback listener) {
        //移除重试和重发消息
        cancelPending();
        //取消连接超时消息
        handler.removeMessages(connectMsg);
        //若监听器不为空并且监听列表中不包含改监听器就添加该监听器
        if(listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Description:移除监听器
     * @param listener
     */
    public void removeListener(DeviceCallback listener) {
        cancelPending();
        handler.removeMessages(connectMsg);
        //若监听列表中包含该监听器就移除该监听器
        if(listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    @Override
    public void onInfo(String fileTransportState, String session, String hostIp, String hostName, String fileTransportPort) {
        //移除重试和重发消息
       cancelPending();
       //取消连接超时消息
       handler.removeMessages(connectMsg);
       // With no target set, the reply's host is adopted, so the host check that follows passes
       // for it; replies from any other host are ignored, as are all replies while no listener is
       // registered.
       if(this.hostIp == null) {
           //获取PC端IP
           this.hostIp = hostIp;
       }
       //判断监听器队列中是否已经存在监听器
       if(0 < listeners.size() && this.hostIp.equals(hostIp)) {
           //判断文件传输状态
           if("1".equals(fileTransportState)) {
               //统计连接成功
	            EventTracker.onEvent(appContext, "ConnectSuccess");
               // State "1" means accepted; each listener gets the session, the stored password and
               // the file transport port.
               for (DeviceCallback listener : listeners) {
                   listener.onDeviceInfo(session, this.hostIp, hostPassword, hostName, fileTransportPort);
               }
           }
           else if("0".equals(fileTransportState)) {
               for (DeviceCallback listener : listeners) {
                   listener.onInvalidPassword();
               }
           }
           else if("2".equals(fileTransportState)) {
               for (DeviceCallback listener : listeners) {
                   listener.onDeviceLocked();
               }
           }
           else if("3".equals(fileTransportState)) {
               for (DeviceCallback listener : listeners) {
                   listener.onUnregistered();
               }
           }
           else {
               // Any state other than "0" to "3", including null, ends here.
               for (DeviceCallback listener : listeners) {
                   listener.onUnknownResult();
               }
           }
       }
    }

    /**
     * The code passed in, not the field of the same name, decides which ConnectHandler path runs
     * if no reply arrives within the timeout.
     */
    final void sendConnect(int connectMsg, String hostIp, String hostPassword) {
        connector.sendAuthRequest(localDevice.owner, hostPassword, localDevice.file, hostIp, localDevice.getMethodName(), localDevice.line);
        handler.sendEmptyMessageDelayed(connectMsg, timeout);
    }
}
