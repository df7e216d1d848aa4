/*
 * The singleton becomes CommandManager's load callback and starts the link in its constructor, so
 * replies reach onLoaded from the first getInstance call. Discovery goes out as UDP text to the
 * gateway and broadcast addresses; the other requests go as text to a given server address.
 * Replies fan out to one server listener, one login listener and two lists of connection and
 * change listeners. The auth reply also writes global display and version flags in DisplayHelper
 * and RemoteControlBaseApplication that other senders check.
 */
package com.evrebex.liblink.manager;

import android.content.Context;

import com.evrebex.liblink.DisplayHelper;
import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.callback.InfoCallback;
import com.evrebex.liblink.callback.LoadCallback;
import com.evrebex.liblink.callback.PropertyListener;
import com.evrebex.liblink.callback.RefreshCallback;
import com.evrebex.liblink.callback.TextCallback;
import com.evrebex.liblink.config.LinkConstants;
import com.evrebex.liblink.link.CommandManager;
import com.evrebex.liblink.model.JsonCommand;
import com.evrebex.liblink.model.RemoteDevice;
import com.renvivex.log.loglib.LogUtil;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that builds JSON requests for server discovery, authentication, uid lookup and close,
 * and turns incoming commands whose act equals LinkConstants.LINK_ACT into listener calls.
 */
public class ServerListManager implements LoadCallback {
    private static ServerListManager instance;

    private CommandManager connection;
    /**
     * The CopyOnWriteArrayList lets a listener add or remove listeners while being notified,
     * without breaking the loop over the list.
     */
    private CopyOnWriteArrayList<TextCallback> connectionListeners;
    private PropertyListener serverListener;
    private CopyOnWriteArrayList<RefreshCallback> changeListeners;
    private InfoCallback loginListener;
    private Context context;

    private final String valueKey = "value";
    private final String logTag = "NewServerListManager";

    /**
     * The load callback is set before init starts the link.
     */
    private ServerListManager(Context context) {
        this.connectionListeners = new CopyOnWriteArrayList<>();
        this.changeListeners = new CopyOnWriteArrayList<>();
        this.connection = CommandManager.getInstance();
        this.connection.setLoadCallback(this);
        this.context = context;
        this.connection.init(context);
    }

    /**
     * Only the first caller's context is kept, as its application context; later arguments are
     * ignored.
     */
    public static ServerListManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ServerListManager.class) {
                if (instance == null) {
                    instance = new ServerListManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Runs the same init as the constructor, which restarts the link after disconnect.
     */
    public void connect() {
        connection.init(context);
    }

    public void setServerListener(PropertyListener listener) {
        this.serverListener = listener;
    }

    /**
     * Null and already registered listeners are ignored, so each listener is notified once per
     * event.
     */
    public void addConnectionListener(TextCallback listener) {
        if (listener != null) {
            if (!this.connectionListeners.contains(listener)) {
                this.connectionListeners.add(listener);
            }
        }
    }

    /**
     * Removing a listener that was never added does nothing.
     */
    public void removeConnectionListener(TextCallback listener) {
        if (this.connectionListeners.contains(listener)) {
            this.connectionListeners.remove(listener);
        }
    }

    public void addChangeListener(RefreshCallback listener) {
        if (listener != null) {
            if (!this.changeListeners.contains(listener)) {
                this.changeListeners.add(listener);
            }
        }
    }

    public void removeChangeListener(RefreshCallback listener) {
        if (this.changeListeners.contains(listener)) {
            this.changeListeners.remove(listener);
        }
    }

    public void setLoginListener(InfoCallback listener) {
        this.loginListener = listener;
    }

    /**
     * Sends cmd 0 as UDP text to the gateway address and then to the broadcast address, skipping
     * each one that CommandManager returns as null. That means zero, one or two datagrams go out.
     */
    public void sendClientInfo(String serverID, String userID, String appVersionName, int systemVersion) {
        String json = "";

        JSONObject root = new JSONObject();
        try {
            root.put("act", LinkConstants.LINK_ACT);
            root.put("cmd", 0);
            root.put("uid", serverID);
            root.put("name", userID);
            root.put("ver", appVersionName);
            root.put("platform", systemVersion);
            json = root.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String groupBroadcastAddr = connection.getGatewayIp(context);
        if (groupBroadcastAddr != null) {
            connection.sendUdpText(json, groupBroadcastAddr);
        }
        String broadcastAddress = connection.getBroadcastIp(context);
        if (broadcastAddress != null) {
            connection.sendUdpText(json, broadcastAddress);
        }
    }

    /**
     * Sends cmd 4 with the same fields as sendClientInfo, but to one address through sendText
     * instead of UDP.
     */
    public void sendMessage(String serverID, String userID, String appVersionName, int systemVersion, String serverAddress) {
        LogUtil.error(logTag, "send Message to server");
        String json = "";

        JSONObject root = new JSONObject();
        try {
            root.put("act", LinkConstants.LINK_ACT);
            root.put("cmd", 4);
            root.put("uid", serverID);
            root.put("name", userID);
            root.put("ver", appVersionName);
            root.put("platform", systemVersion);
            json = root.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        connection.sendText(json, serverAddress, true, true);
    }


    /**
     * Sends cmd 1 with the cmd 4 fields plus the password. The reply, handled in onLoaded case 22,
     * reaches loginListener.
     */
    public void sendAuthRequest(String serverID, String password, String userID, String serverAddress, String appVersionName, int systemVersion) {
        String json = "";

        JSONObject root = new JSONObject();
        try {
            root.put("act", LinkConstants.LINK_ACT);
            root.put("cmd", 1);
            root.put("uid", serverID);
            root.put("password", password);
            root.put("name", userID);
            root.put("ver", appVersionName);
            root.put("platform", systemVersion);
            json = root.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        connection.sendText(json, serverAddress, true, true);
    }


    /**
     * Sends nothing: it only makes the device's IP the CommandManager default host, and a null
     * device leaves the host unchanged.
     */
    public void sendServerEntry(RemoteDevice device) {
        if (device != null) {
            connection.setDefaultHost(device.getIp());
        }
    }

    /**
     * Sends cmd 3 carrying only uid.
     */
    public void sendUidRequest(String serverID, String serverAddress) {
        String json = "";

        JSONObject root = new JSONObject();
        try {
            root.put("act", LinkConstants.LINK_ACT);
            root.put("cmd", 3);
            root.put("uid", serverID);
            json = root.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        connection.sendText(json, serverAddress, true);
    }

    /**
     * Sends cmd 5 with no other fields.
     */
    public void sendCloseRequest(String serverAddress) {
        String json = "";
        JSONObject root = new JSONObject();
        try {
            root.put("act", LinkConstants.LINK_ACT);
            root.put("cmd", 5);
            json = root.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        connection.sendText(json, serverAddress, true);
    }

    /**
     * Stops the link's senders and listeners; connect() starts them again.
     */
    public void disconnect() {
        connection.stop();
    }

    /**
     * Compares dotted versions part by part, the number first and then a letter after it, so
     * "2.5.0" < "3.0" < "3.0.1" < "3.0B" < "3.0C" < "3.1".
     */
    private static boolean isLowerThan(String version, String base) {
        String[] parts = version.split("\\.");
        String[] baseParts = base.split("\\.");
        for (int i = 0; i < Math.max(parts.length, baseParts.length); i++) {
            // A missing part counts as "0". For "3.0C" against "3.0D", the first parts both give
            // "0000000003". The second parts give "0000000000C" and "0000000000D", and since C
            // sorts before D the result is true.
            String part = versionKey(i < parts.length ? parts[i] : "0");
            String basePart = versionKey(i < baseParts.length ? baseParts[i] : "0");
            // The first differing part decides. If every part matches the result is false, so
            // equal versions are not lower.
            if (part.compareTo(basePart) != 0) {
                return part.compareTo(basePart) < 0;
            }
        }
        return false;
    }

    /**
     * Pads the leading digits to ten with zeros so that string order matches numeric order: "9"
     * becomes "0000000009" and "12B" becomes "0000000012B", which puts 9 before 12. A part with no
     * leading digits counts as number 0. The suffix is upper-cased, so "3.0b" equals "3.0B". The
     * ordering holds only for numbers of up to ten digits.
     */
    private static String versionKey(String part) {
        int end = 0;
        while (end < part.length() && Character.isDigit(part.charAt(end))) {
            end++;
        }
        String number = end == 0 ? "0" : part.substring(0, end);
        return String.format("%10s", number).replace(' ', '0') + part.substring(end).toUpperCase();
    }

    /**
     * Calls onRefresh on each change listener.
     */
    private void notifyChangeStart() {
        for (RefreshCallback listener : this.changeListeners) {
            listener.onRefresh();
        }
    }

    /**
     * Calls onUpdate on each change listener.
     */
    private void notifyChangeEnd() {
        for (RefreshCallback listener : this.changeListeners) {
            listener.onUpdate();
        }
    }

    /**
     * Commands whose act differs from LinkConstants.LINK_ACT are ignored. Unknown cmd values
     * fall through to default and do nothing.
     */
    @Override
    public void onLoaded(JsonCommand json) {
        if (json.getAct() == LinkConstants.LINK_ACT) {
            switch (json.getCmd()) {
                // need_password is cast to Integer: nonzero sets online true, zero sets it false,
                // and an absent value leaves RemoteDevice's default.
                case 20:
                    // Server info reply
                    HashMap<String, Object> params = json.getParams();
                    String _serverID = (String) params.get("uid");
                    String _serverName = (String) params.get("name");
                    String _version = (String) params.get("ver");
                    Object needPassword = params.get("need_password");
                    RemoteDevice remoteDevice = new RemoteDevice(_serverName, json.getSourceIp(), _serverID, _version, "");
                    if (needPassword != null) {
                        remoteDevice.setOnline(((Integer) params.get("need_password")) != 0);
                    }
                    if (serverListener != null) {
                        serverListener.onProperty(remoteDevice);
                    }
                    break;
                case 22:
                    // Authentication result
                    HashMap<String, Object> authParams = json.getParams();
                    String _authUserID = (String) authParams.get("uid");
                    String authResult;
                    // result may arrive as a non-String value; the cast then fails, and
                    // String.valueOf turns it into text, so 0 becomes "0".
                    try {
                        authResult = (String) authParams.get("result");
                    } catch (ClassCastException e) {
                        authResult = String.valueOf(authParams.get("result"));
                    }
                    String authSession = null;
                    if (authParams.containsKey("session")) {
                        authSession = (String) authParams.get("session");
                    }
                    String _authSourceIp = json.getSourceIp();
                    // Without ver the server counts as 2.5.0. That is lower than every base below,
                    // so all the low-version flags become true.
                    String _serverVersion = "2.5.0";
                    if (authParams.containsKey("ver")) {
                        _serverVersion = (String) authParams.get("ver");
                    }
                    // Both reads share one try, so a failure on width also skips height.
                    try {
                        DisplayHelper.layoutMode = (Integer) authParams.get("width");
                        DisplayHelper.layoutFlag = (Integer) authParams.get("height");
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    // switchProtocol gets the same version string before the flags below change.
                    FileTransferManager2.getInstance().switchProtocol(_serverVersion);
                    // Features older servers lack are chosen by these flags.
                    RemoteControlBaseApplication.sIsLowServerVersion = isLowerThan(_serverVersion, "3.0");
                    // For a server reporting 3.0C, sIsLowServerVersion and the 3.0B and 3.0C flags
                    // are false, while the 3.0D and 3.0E flags are true.
                    RemoteControlBaseApplication.sIsLowServerVersionLowerThan30B = isLowerThan(_serverVersion, "3.0B");
                    RemoteControlBaseApplication.sIsLowServerVersionLowerThan30C = isLowerThan(_serverVersion, "3.0C");
                    RemoteControlBaseApplication.sIsLowServerVersionLowerThan30D = isLowerThan(_serverVersion, "3.0D");
                    RemoteControlBaseApplication.sIsLowServerVersionLowerThan30E = isLowerThan(_serverVersion, "3.0E");
                    // Teach mode forces sIsBase false. Otherwise it changes only when auth is
                    // present, becoming true exactly for 1, and keeps its previous value when auth
                    // is absent.
                    if (DisplayHelper.isTeachMode()) {
                        RemoteControlBaseApplication.sIsBase = false;
                    } else if (authParams.containsKey("auth")) {
                        RemoteControlBaseApplication.sIsBase = ((Integer) authParams.get("auth")) == 1;
                    }
                    // session is null when the reply had none.
                    if (loginListener != null) {
                        loginListener.onInfo(authResult, _authUserID, _authSourceIp, _serverVersion, authSession);
                    }
                    break;
                case 23:
                    // Connection closed
                	HashMap<String, Object> socketParams = json.getParams();
                    // code is unboxed from an Integer.
                    int code = (Integer) socketParams.get("code");
                    LogUtil.error(logTag, "CONNECTION_CLOSED reason: " + code);
                    // While HeartBeatManager reports silent, the close is only logged and no
                    // connection listener is told.
                    if (HeartBeatManager.getInstance().isSilent()) {
                        LogUtil.error(logTag, "CONNECTION_CLOSED isDefaultReconnecting");
                        return;
                    }
                    String _exceptionSession = null;
                    if (socketParams.containsKey("session")) {
                        _exceptionSession = (String) socketParams.get("session");
                    }
                    for (TextCallback listener : this.connectionListeners) {
                        listener.onText(code, _exceptionSession);
                    }
                    break;
                case 24:
                    // Server broadcast info
                    LogUtil.error(logTag, "get Server post info form server");
                    HashMap<String, Object> _serverParams = json.getParams();
                    // Works like case 20 but also reads qrcodeid and an optional password. The
                    // password goes to onPropertyChanged rather than onProperty.
                    String _boardcastID = (String) _serverParams.get("uid");
                    String _boardcastQID = (String) _serverParams.get("qrcodeid");
                    String _boardcastName = (String) _serverParams.get("name");
                    String _boardcastVersion = (String) _serverParams.get("ver");
                    String _boardcastPassword = null;
                    if (_serverParams.containsKey("password")) {
                        _boardcastPassword = (String) _serverParams.get("password");
                    }
                    remoteDevice = new RemoteDevice(_boardcastName, json.getSourceIp(), _boardcastID, _boardcastVersion, _boardcastQID);
                    if (_serverParams.get("need_password") != null) {
                        remoteDevice.setOnline(((Integer) _serverParams.get("need_password")) != 0);
                    }
                    if (serverListener != null) {
                        serverListener.onPropertyChanged(remoteDevice, _boardcastPassword);
                    }
                    break;
                case 25:
                    notifyChangeStart();
                    break;
                case 26:
                    notifyChangeEnd();
                    break;
                case 27:
                    HashMap<String, Object> refreshParams = json.getParams();
                    // value must be a Boolean: true starts a change and false ends it.
                    boolean refresh = (Boolean) refreshParams.get(valueKey);
                    if (refresh) {
                        notifyChangeStart();
                    } else {
                        notifyChangeEnd();
                    }
                    break;
                case 28:
                    // Toast message from the server
                    HashMap<String, Object> toastParams = json.getParams();
                    // The message is shown as the app's toast exactly as received.
                    String message = (String) toastParams.get("message");
                    RemoteControlBaseApplication.getApp().showToast(message);
                    break;
                default:
                    break;
            }
        }
    }
}
