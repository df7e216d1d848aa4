/*
 * Base screen that finds PCs on the local network, links to one that is reported or named by a QR
 * code, checks its password and hands a finished link to a subclass. While the activity is
 * started, results arrive as callbacks from ServerListManager, NetworkMonitor and ConnectManager.
 * A QR attempt runs handleQrContent, handleQrInfo and then sendLinkToAddresses. A reported device
 * goes through onPropertyChanged and connectToUser, and ends in onDeviceInfo or one of the failure
 * callbacks. timeoutHandler's message 3 acts as the link timeout, and replies remove it first. The
 * shared fields connecting, isActive, currentUser and qrCodeInfo decide which callbacks act.
 */
package com.evrebex.liblink.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.Window;

import com.evrebex.liblink.DisplayHelper;
import com.evrebex.liblink.R;
import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.callback.ControlCallback;
import com.evrebex.liblink.callback.DeviceCallback;
import com.evrebex.liblink.callback.PlaybackCallback;
import com.evrebex.liblink.callback.PropertyListener;
import com.evrebex.liblink.config.AppConfig;
import com.evrebex.liblink.data.LruListCache;
import com.evrebex.liblink.database.LinkDatabase;
import com.evrebex.liblink.dialog.RotatableDialog;
import com.evrebex.liblink.dialog.notice.ConnectFailedDialog;
import com.evrebex.liblink.dialog.notice.PcInstallerDialog;
import com.evrebex.liblink.ui.wifi.LinkFailedView;
import com.evrebex.liblink.ui.wifi.SuggestWifiView;
import com.evrebex.liblink.event.CameraEvent;
import com.evrebex.liblink.event.NetworkCheckEvent;
import com.evrebex.liblink.input.UpdateChecker;
import com.evrebex.liblink.manager.ConnectManager;
import com.evrebex.liblink.manager.FileTransferManager2;
import com.evrebex.liblink.manager.HeartBeatManager;
import com.evrebex.liblink.manager.NetworkMonitor;
import com.evrebex.liblink.manager.RecentMediaManager;
import com.evrebex.liblink.manager.ServerListManager;
import com.evrebex.liblink.manager.WifiConnector;
import com.evrebex.liblink.manager.mirror.ScreenMirroringManager;
import com.evrebex.liblink.model.LinkConfig;
import com.evrebex.liblink.model.MethodEntry;
import com.evrebex.liblink.model.RemoteDevice;
import com.evrebex.liblink.model.ServerInfo;
import com.evrebex.liblink.util.CacheStore;
import com.evrebex.liblink.util.ChannelUtil;
import com.evrebex.liblink.util.ConfigParser;
import com.evrebex.liblink.util.EventTracker;
import com.evrebex.liblink.util.NetworkUtils;
import com.evrebex.liblink.view.TitleBar;
import com.evrebex.liblink.view.ToastHelper;
import com.evrebex.liblink.view.server.ServerDeviceView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * 扫描二维码/升级
 */
public abstract class RemoteControlActivity2 extends PermissionBaseActivity
        implements DeviceCallback,
        PlaybackCallback,
        ControlCallback,
        PropertyListener {
    /**
     * Set as the server listener in onStart and unset in onStop, so discovery results reach this
     * activity only while it is started.
     */
    protected ServerListManager linkManager;
    protected WifiConnector wifiConnector;
    protected TitleBar titleBar;
    protected WifiManager wifiManager;
    /**
     * Counts access-point retries made by handleConnectFailure. While it is below 2, an SSID
     * mismatch triggers another retryConnect. It returns to 0 on a device reply or on a final
     * failure.
     */
    protected int retryCount;
    /**
     * 避免重复启动轮询线程的Runner
     **/
    ThrottledRunner refreshGate;
    /**
     * Saved servers keyed by MAC address, filled on a background thread by LoadUserMapRunnable. It
     * stays null, or keeps the previous load, until that load finishes.
     */
    HashMap<String, RemoteDevice> userInfoMap;
    ServerDeviceView serverDeviceView;
    /**
     * Password used by the next connectToUser call. onDeviceInfo stores it in passwordStore only
     * when rememberPassword is true.
     */
    String password;
    /**
     * onResume and onWifiDisabled show the turn-on prompt only while this is null.
     */
    ConnectFailedDialog wifiTurnOnDialog;
    private final int wifiPollInterval = 150;
    private final String logTag = "RemoteControlActivity";
    private final int validateTimeout = 5000;
    private final int accessPointTimeout = 3000;
    private final int pollInterval = 1000;
    private final int maxRetries = 3;
    private final int wifiEnableFailWhat = 291;
    private final String resultKey = "result";
    /**
     * Spinner shown while a link or password check is running; the result callbacks cancel it.
     */
    RotatableDialog validateDialog;
    /**
     * Device being connected, set in onPropertyChanged. connectToUser, onValidateSucceed,
     * onLinkEstablished and several result callbacks do nothing while it is null.
     */
    RemoteDevice currentUser = null;
    LinkDatabase passwordStore;
    /**
     * Set by onPropertyChanged and cleared by the result callbacks, onStart and onResume. While it
     * is true, further device reports are ignored.
     */
    boolean connecting = false;
    /**
     * onPropertyChanged sets this to true and PasswordKeyListener sets it to false. Only a
     * rejected password typed by the user gets the invalid-password toast.
     */
    boolean passwordAccepted = false;
    /**
     * True from onStart to onStop, and set again when a scan result arrives. Dialogs and most
     * result handling are skipped while it is false.
     */
    protected boolean isActive = false;
    boolean rememberPassword = true;
    /**
     * Parsed QR config for the attempt in progress. It is cleared after a matching reply or a
     * final failure, so onNetworkConnected reruns only an open attempt.
     */
    protected LinkConfig qrCodeInfo = null;
    MethodEntry localDeviceInfo;
    protected FileTransferManager2 appStatsManager = null;
    ConnectFailedDialog connectFailDialog;
    private HeartBeatManager sessionManager;
    /**
     * Time when the link requests went out. onDeviceInfo reports the elapsed time only while this
     * is non-zero, and the failure callbacks zero it.
     */
    long connectStartTime = 0l;
    RotatableDialog connectWaitDialog;
    protected boolean updateDialogShown = false;
    private NetworkMonitor stateRegistry;
    /**
     * onActivityResult runs before onResume, so this flag stops onResume from raising the Wi-Fi
     * prompt over a scan result; onPause clears it.
     */
    private boolean resultReceived;
    /**
     * Carries message 3, the link timeout, which ValidateHandler turns into a failure; replies
     * remove it before it fires.
     */
    final Handler timeoutHandler;


    /**
     * The constructor runs on the main thread, so the no-argument Handler inside ValidateHandler
     * binds to the main looper before any lifecycle callback uses it.
     */
    public RemoteControlActivity2() {
        timeoutHandler = new ValidateHandler(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        window.setBackgroundDrawable(null);
        DisplayHelper.initScreenMetrics(this);
        // onEventMainThread receives the events; onDestroy unregisters this activity.
        EventBus.getDefault().register(this);
        setContentView(R.layout.link_main_server);
        refreshGate = new ThrottledRunner();
        // Must follow setContentView, because initViews looks up its views in that layout.
        initialize();
        wifiManager = (WifiManager) RemoteControlBaseApplication.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The update check runs only outside the market channel and only when the check is
        // enabled.
        if (!ChannelUtil.isMarketChannel() && ChannelUtil.isUpdateCheckEnabled()) {
            checkUpdate();
        }
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // After onStart, so the screen listens for the PC's reply to the link's request.
        handleLaunchIntent(null);
    }


    private void initialize() {
        initManagers();
        initViews();
    }


    private void initViews() {
        serverDeviceView = (ServerDeviceView) findViewById(R.id.link_server_deviceview);
        serverDeviceView.setOnServerDeviceViewEventListener(new ServerDeviceEventListener(this));
        titleBar = (TitleBar) findViewById(R.id.link_title_bar);
        titleBar.addImageButton(R.drawable.link_main_settings, false, new ConnectClickListener(this));
        initSubViews();
        initValidateDialog();
        initConnectWaitDialog();
        // connectFailDialog is built once. Each failure-dialog method overwrites its icon, title,
        // body and confirm listener before showing it.
        initConnectFailDialog();
        titleBar.addBackButton(null);
    }


    /**
     * Builds a new dialog on every call and stores it in wifiTurnOnDialog, which both callers
     * check for null first.
     */
    private void showWifiTurnOnDialog() {
        wifiTurnOnDialog = new ConnectFailedDialog(this);
        wifiTurnOnDialog.setIconRes(R.drawable.link_connect_failed_cause_to_unknown);
        wifiTurnOnDialog.setTitle(R.string.link_main_wifi_turnon_dialog_title);
        wifiTurnOnDialog.setMessageRes(R.string.link_main_wifi_turnon_dialog_msg);
        wifiTurnOnDialog.setConfirmText(R.string.link_main_wifi_turnon);
        wifiTurnOnDialog.setConfirmListener(new EnableWifiListener(this));
        wifiTurnOnDialog.setCanceledOnTouchOutside(false);
        wifiTurnOnDialog.setCancelable(true);
        wifiTurnOnDialog.setOnDismissListener(new DialogDismissListener(this));
        wifiTurnOnDialog.show();
    }


    private void initValidateDialog() {
        validateDialog = new RotatableDialog(this, R.string.link_main_server_validate_password_wait);
        // Not cancelable, so Back and outside touches leave it open; key presses go to
        // BackKeyListener instead.
        validateDialog.setCancelable(false);
        validateDialog.setOnKeyListener(new BackKeyListener(this));
    }


    private void initConnectWaitDialog() {
        connectWaitDialog = new RotatableDialog(this, R.string.link_main_server_connect_accesspoint_wait);
        connectWaitDialog.setCancelable(true);
        connectWaitDialog.setCanceledOnTouchOutside(false);
        // Runs when the user cancels it and also when onStop calls cancel() on it.
        connectWaitDialog.setOnCancelListener(new CancelListener(this));
    }


    private void initConnectFailDialog() {
        connectFailDialog = new ConnectFailedDialog(this);
        connectFailDialog.setCanceledOnTouchOutside(false);
        connectFailDialog.setCancelable(true);
        connectFailDialog.setTitle(R.string.link_main_server_connect_accesspoint_fail_title);
        connectFailDialog.setConfirmText(R.string.link_main_server_connect_accesspoint_method);
        connectFailDialog.setConfirmListener(new ConnectPromptListener(this));
    }


    private void initManagers() {
        wifiConnector = new WifiConnector(this);
        sessionManager = HeartBeatManager.getInstance();
        linkManager = ServerListManager.getInstance(this.getApplicationContext());
        // Nothing else hands the connect manager its context and the login listener.
        ConnectManager.getInstance().init(this);
        passwordStore = LinkDatabase.getInstance();
        stateRegistry = NetworkMonitor.getInstance();
        appStatsManager = FileTransferManager2.getInstance();
        // Supplies the owner, file, method name and line fields sent in link requests and the
        // owner sent in the UID request in onStart.
        localDeviceInfo = (RemoteControlBaseApplication.getApp()).getLocalDeviceInfo();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the scan layout matched to the new orientation; onStart does the same for the
        // orientation at start.
        serverDeviceView.setScanLayoutPosition(newConfig.orientation);
    }


    @Override
    protected void onResume() {
        super.onResume();
        connecting = false;
        // When Wi-Fi is connected, only the list is reset. Otherwise the list is cleared, and if
        // Wi-Fi is off and no scan result just arrived, the turn-on prompt appears once.
        if (NetworkUtils.isNetworkConnected(this)) {
            if (NetworkUtils.isWifiConnected(this)) {
                refreshServerView();
                return;
            }
        }
        serverDeviceView.clearDevices();
        if (!NetworkUtils.isWifiEnabled(this) &&
                wifiTurnOnDialog == null && !resultReceived) {
            showWifiTurnOnDialog();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        serverDeviceView.setScanLayoutPosition(getResources().getConfiguration().orientation);
        connecting = false;
        // Both listeners are removed in onStop, so callbacks reach this activity only while it is
        // started.
        linkManager.setServerListener(this);
        stateRegistry.addListener(this);
        RemoteControlBaseApplication app = RemoteControlBaseApplication.getApp();
        RemoteDevice user = app.getUserInfo();
        RecentMediaManager.getInstance().clear();
        // Returning here ends the previous session. Heartbeat and mirroring stop, and if a device
        // was connected, the PC gets a UID request, the stored user is cleared and the heartbeat
        // stops listening to ConnectManager.
        sessionManager.release();
        ScreenMirroringManager.getInstance().disconnect();
        if (user != null) {
            linkManager.sendUidRequest(localDeviceInfo.owner, user.getIp());
            app.setUserInfo((RemoteDevice) null);
            ConnectManager.getInstance().removeListener(HeartBeatManager.getInstance());
        }
        // Resets the shared display mode and orientation to 0 before any new link.
        DisplayHelper.displayMode = 0;
        DisplayHelper.orientation = 0;
        // Reloads the saved servers on each start; until the load finishes, discovered devices are
        // not listed.
        loadUserInfoMap();
        EventTracker.onEvent(this, "ConnectActivity");
        isActive = true;
    }


    protected abstract void initSubViews();

    public abstract void scanQrCode();

    protected abstract void refreshUi();


    @Override
    protected void onStop() {
        // Stops subclass polling before the dialogs close and the listeners are removed.
        stopPolling();
        // Each open dialog is cancelled rather than dismissed, so its cancel listener runs while
        // the activity stops.
        if (connectWaitDialog != null && connectWaitDialog.isShowing()) {
            connectWaitDialog.cancel();
        }
        if (wifiTurnOnDialog != null && wifiTurnOnDialog.isShowing()) {
            wifiTurnOnDialog.cancel();
        }
        if (validateDialog != null && validateDialog.isShowing()) {
            validateDialog.cancel();
        }
        linkManager.setServerListener(null);
        stateRegistry.removeListener(this);
        // connectToUser and onPropertyChanged add this listener again for the next attempt.
        ConnectManager.getInstance().removeListener(this);
        isActive = false;
        super.onStop();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Lets refreshGate start the polling task again after the next resume.
        refreshGate.reset();
        resultReceived = false;
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        Window window = this.getWindow();
        window.setBackgroundDrawable(null);
        // Drops any pending timeout, so ValidateHandler does not act on this activity after it is
        // destroyed.
        timeoutHandler.removeCallbacksAndMessages(null);
        super.onDestroy();

    }


    final void showValidateDialog() {
        // 打印调用栈
        try {
            ((Object) null).toString();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // The dialog is shown only while isActive, that is, between onStart and onStop or after a
        // scan result.
        if (isActive) {
            validateDialog.show();
        }
    }


    /**
     * Closes the wait dialog and opens a password dialog for currentUser, whose Enter key retries
     * through PasswordKeyListener. useDefault sets rememberPassword, and the dialog's checkbox
     * overrides it when Enter is pressed.
     */
    final void onValidateSucceed(boolean useDefault) {
        if (currentUser != null && isActive) {
            validateDialog.cancel();
            rememberPassword = useDefault;
            com.evrebex.liblink.dialog.PasswordDialog dialog =
                    new ValidatePasswordDialog(this, this, currentUser.getUserName(), R.string.link_main_server_validate_password_checkbox);
            dialog.setOnKeyListener(new PasswordKeyListener(this, dialog));
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }


    public void showHelpDialog() {
        (new PcInstallerDialog(this, false, false)).show();
    }

    protected abstract void stopPolling();

    @Override
    protected void onActivityResult(int req, int res, Intent data) {
        // Acts only on RESULT_OK with request code 290. It turns Wi-Fi on unless Wi-Fi or the
        // hotspot is already on, then handles the "result" extra as QR text.
        if (res == Activity.RESULT_OK && req == 290) {
            if (!NetworkUtils.isWifiEnabled(this)) {
                if (!NetworkUtils.isHotspotEnabled(this)) {
                    wifiConnector.setWifiEnabled(true);
                }
            }
            resultReceived = true;
            String result = data.getExtras().getString(resultKey);
            isActive = true;
            handleQrContent(result);
        }
    }


    /**
     * Stores the parsed config in qrCodeInfo, which retries and failure dialogs read later.
     */
    protected void handleQrContent(String content) {
        qrCodeInfo = ConfigParser.parseConfig(content);
        handleQrInfo(qrCodeInfo);
    }


    private void handleQrInfo(LinkConfig config) {
        // If the QR names an SSID, the current SSID has the prefix checked here and the two names
        // differ, the timeout fires at once and no link is sent. ValidateHandler then reports a
        // failure, and handleConnectFailure switches to the QR's access point while retryCount is
        // below 2.
        if (config.ssid != null && wifiConnector.getCurrentSsid().startsWith("AcmeCast_") && !config.ssid.equals(wifiConnector.getCurrentSsid())) {
            timeoutHandler.sendEmptyMessage(3);
            CacheStore.putValue("KEY_VERIFY_SSID", (Object) config.ssid);
        } else {
            // A missing address list and an empty one show different toasts, and both end the
            // attempt.
            if (config.ips == null) {
                showToast(getString(R.string.link_main_server_qrcode_noip));
                connecting = false;
            } else {
                // Clears any pending timeout, so at most one timeout is queued per attempt.
                timeoutHandler.removeMessages(3);
                if (config.ips.length == 0) {
                    showToast(getString(R.string.link_main_server_validate_qrcode_server_noip));
                    connecting = false;
                } else {
                    // Starts the clock, shows the wait dialog, queues the 5000 ms timeout and
                    // sends the link requests. A reply must remove message 3 before it fires.
                    connectStartTime = System.currentTimeMillis();
                    showValidateDialog();
                    timeoutHandler.sendEmptyMessageDelayed(3, 5000l);
                    AppConfig.getInstance().setAddresses(config.ips);
                    sendLinkToAddresses(config.ips);
                }
            }
        }
    }


    /**
     * Failure entry point from ValidateHandler. It closes the open wait dialogs, then passes the
     * message text to handleConnectFailure.
     */
    final void permissionLabel(String error) {
        // Rebuilds the connector with the application context if it is missing, since
        // handleConnectFailure uses it.
        if (wifiConnector == null) {
            wifiConnector = new WifiConnector(this.getApplicationContext());
        }
        if (validateDialog != null && validateDialog.isShowing()) {
            if (connectWaitDialog != null && connectWaitDialog.isShowing()) {
                connectWaitDialog.dismiss();
            }
            validateDialog.dismiss();
        }
        handleConnectFailure(error);
    }


    /**
     * Counts one retry and tries to join the QR's access point, passing this activity as the
     * callback, while connectWaitDialog is shown.
     */
    protected void retryConnect() {
        retryCount++;
        if (validateDialog != null && validateDialog.isShowing()) {
            connectWaitDialog.dismiss();
        }
        // If the dialog cannot be shown, the retry stops before any join attempt.
        try {
            connectWaitDialog.show();
        } catch (Exception e) {
            return;
        }
        // A NullPointerException, for example when qrCodeInfo is null, closes the wait dialog and
        // shows the failure toast instead.
        try {
            wifiConnector.connect(qrCodeInfo.ssid, qrCodeInfo.password, qrCodeInfo.security, this);
        } catch (NullPointerException e) {
            connectWaitDialog.dismiss();
            ToastHelper.showToastRes(this, R.string.link_main_server_connect_accesspoint_fail_title);
        }
    }


    /**
     * Sends one link request per QR address, so two addresses mean two sendMessage calls with the
     * same local-device fields.
     */
    private void sendLinkToAddresses(String[] ips) {
        if ("0.0.0.0".equals(NetworkUtils.getLocalIpAddress())) {
            NetworkUtils.getWifiIpAddress(this).getHostAddress();
        }
        for (String ip : ips) {
            linkManager.sendMessage(localDeviceInfo.owner, localDeviceInfo.file, localDeviceInfo.getMethodName(), localDeviceInfo.line, ip);
        }
    }


    protected void handleConnectFailure(String error) {
        if (!NetworkUtils.isWifiEnabled(this)) {
            wifiConnector.setWifiEnabled(true);
        }
        String ssid = wifiConnector.getCurrentSsid();
        // Example: the QR names SSID A, the phone is on B and retryCount is 0. B is disabled and
        // disconnected, and retryConnect raises the count to 1. A second failure raises it to 2. A
        // third falls through to the toast or dialog and resets the count to 0.
        if (qrCodeInfo != null && qrCodeInfo.ssid != null && !ssid.equals(qrCodeInfo.ssid) && retryCount < 2) {
            int netId = NetworkUtils.findNetworkIdBySsid(ssid, wifiManager);
            wifiManager.disableNetwork(netId);
            wifiManager.disconnect();
            retryConnect();
        } else if (!NetworkUtils.isNetworkConnected(getApplicationContext())) {
            showToast(getString(R.string.link_main_server_validate_qrcode_ips_noip));
            qrCodeInfo = null;
            EventTracker.onEvent(this, "ConnectFailed");
            retryCount = 0;
        } else {
            showFailureDialog(error);
            qrCodeInfo = null;
            EventTracker.onEvent(this, "ConnectFailed");
            retryCount = 0;
        }
    }


    /**
     * Uses the unknown-failure dialog when retryCount has reached 2. It does the same when the
     * error is not the different-network text and the QR's networkSsid is absent or matches the
     * current SSID. Otherwise it takes the Wi-Fi suggestion path.
     */
    private void showFailureDialog(String error) {
        if (!getString(R.string.link_main_server_validate_qrcode_ips_difnetwork).equals(error) &&
                (qrCodeInfo == null || qrCodeInfo.networkSsid == null || qrCodeInfo.networkSsid.equals(wifiConnector.getCurrentSsid())) || retryCount >= 2) {
            showUnknownFailureDialog();
            return;
        }
        showWifiSuggestionDialog();
    }


    private void showUnknownFailureDialog() {
        connectFailDialog.setIconRes(R.drawable.link_connect_failed_cause_to_unknown);
        connectFailDialog.setTitle(R.string.link_main_server_connect_accesspoint_fail_title);
        connectFailDialog.setCustomContent(new LinkFailedView(this));
        connectFailDialog.setConfirmText(R.string.link_know_how_to_use);
        connectFailDialog.setConfirmListener(new DismissClickListener(this));
        connectFailDialog.show();
        EventTracker.onEvent(this, "ShowConnectFailedUnknownDialog");
    }


    /**
     * With a known networkSsid, the dialog points to Wi-Fi settings. Without one, it suggests
     * joining Wi-Fi and its button opens the connect guide.
     */
    private void showWifiSuggestionDialog() {
        if (qrCodeInfo != null && qrCodeInfo.networkSsid != null) {
            showWifiSettingDialog();
            return;
        }
        connectFailDialog.setIconRes(R.drawable.link_connect_failed_cause_to_unknown);
        connectFailDialog.setTitle(R.string.link_main_server_connect_accesspoint_fail_title);
        connectFailDialog.setMessageRes(R.string.link_suggest_connect_to_wifi);
        connectFailDialog.setConfirmText(R.string.link_suggest_to_check_how_to_connect);
        connectFailDialog.setConfirmListener(new ConnectPromptClickListener(this));
        connectFailDialog.show();
        EventTracker.onEvent(this, "ShowConnectSuggestionDialog");
    }


    private void refreshServerView() {
        serverDeviceView.reset();
    }


    final void showToast(String message) {
        ToastHelper.showToastFor(this, message, 0);
    }


    /**
     * Does nothing without currentUser. Otherwise it registers as a ConnectManager listener before
     * connecting, so the result callbacks reach this activity.
     */
    final void connectToUser() {
        if (currentUser == null) {
            return;
        }
        ConnectManager.getInstance().addListener(this);
        ConnectManager.getInstance().connect(currentUser.getIp(), password);
    }


    /**
     * Runs on a new thread on each onStart; userInfoMap keeps its old value until the load
     * finishes.
     */
    private void loadUserInfoMap() {
        (new Thread(new LoadUserMapRunnable(this))).start();
    }


    /**
     * Views may only be touched on the UI thread, so the list update is posted there.
     */
    @Override
    public void onProperty(RemoteDevice info) {
        runOnUiThread(new UserInfoUpdateRunnable(this, info));
    }


    /**
     * Starts connecting to a reported device, except when an attempt is already running, the
     * activity is stopped or the user is null.
     */
    @Override
    public void onPropertyChanged(RemoteDevice user, String password) {
        if (user == null || connecting || !isActive) {
            return;
        }
        // While a QR attempt is open, only the device whose serial matches the QR is accepted.
        if (qrCodeInfo != null && !user.serial.equals(qrCodeInfo.serial)) {
            return;
        }
        // A matching device answered, so the pending timeout is cancelled.
        timeoutHandler.removeMessages(3);
        ConnectManager.getInstance().addListener(this);
        currentUser = user;
        connecting = true;
        passwordAccepted = true;
        String address = user.getMacAddress();
        // The password comes from the argument if given. If not, it is the ipAddress value saved
        // for this MAC address in userInfoMap. Otherwise it is the empty string.
        if (password != null) {
            this.password = password;
        } else if (userInfoMap != null && userInfoMap.containsKey(address)) {
            this.password = ((RemoteDevice) userInfoMap.get(address)).ipAddress;
        } else {
            this.password = "";
        }
        connectToUser();
    }


    @Override
    public void onNetworkConnected() {
        // Reruns the open QR attempt once the network returns.
        refreshServerView();
        if (qrCodeInfo != null) {
            handleQrInfo(qrCodeInfo);
        }
    }


    @Override
    public void onNetworkDisconnected() {
        serverDeviceView.clearDevices();
    }


    @Override
    public void onWifiDisabled() {
        // Shows the prompt only once per activity instance, and only while it is started.
        if (wifiTurnOnDialog == null && isActive) {
            onNetworkDisconnected();
            showWifiTurnOnDialog();
        }
    }


    /**
     * Finishes a link. It clears cached lists, stores the device as the app's user (onStart later
     * sends it a UID request), sends the server entry, starts the heartbeat, loads the send list
     * for its MAC and hands off to the subclass.
     */
    final void onLinkEstablished() {
        if (currentUser != null) {
            LruListCache.getInstance().clearAll();
            RemoteControlBaseApplication.getApp().setUserInfo(currentUser);
            linkManager.sendServerEntry(currentUser);
            sessionManager.startHeartBeat();
            validateDialog.cancel();
            appStatsManager.loadSendListAsync(currentUser.macAddress);
            onConnectSuccess();
        }
    }

    protected abstract void onConnectSuccess();

    /**
     * Both callers ensure qrCodeInfo and its networkSsid are non-null; SuggestWifiView displays
     * that SSID.
     */
    private void showWifiSettingDialog() {
        connectFailDialog.setIconRes(R.drawable.link_connect_failed_cause_to_wifi);
        connectFailDialog.setTitle(R.string.link_main_server_connect_accesspoint_fail_title);
        connectFailDialog.setCustomContent(new SuggestWifiView(this, qrCodeInfo.networkSsid));
        connectFailDialog.setConfirmText(R.string.link_suggest_to_set_wifi);
        connectFailDialog.setConfirmListener(new WifiSettingsListener(this));
        connectFailDialog.show();
        EventTracker.onEvent(this, "ShowConnectWifiDialog");
    }


    /**
     * Reply with the PC's details. It clears the retry count, the connecting flag and the timeout
     * before anything else.
     */
    @Override
    public void onDeviceInfo(String model, String ip, String password, String version, String location) {
        retryCount = 0;
        connecting = false;
        timeoutHandler.removeMessages(3);
        // Repeat reports about the device the app already holds as its user stop here.
        if (RemoteControlBaseApplication.getApp().getUserInfo() != null &&
                RemoteControlBaseApplication.getApp().getUserInfo().equals(currentUser)) {
            return;
        }
        // Example: a start time of 10000 and a current time of 12350 report 2350 ms.
        if (connectStartTime != 0l) {
            int duration = (int) (System.currentTimeMillis() - connectStartTime);
            HashMap<String, String> params = new HashMap<>();
            params.put("连接", "连接时间");
            EventTracker.onEventValue(this, "ConnectTime", params, duration);
        }
        EventTracker.onEvent("EventLinkConnected");
        // Saves only when the reply's IP matches currentUser. With rememberPassword false, null is
        // stored as the password, and saveHost gets the password argument from the reply.
        if (currentUser != null && currentUser.getIp().equals(ip)) {
            currentUser.location = location;
            currentUser.setVersion(version);
            if (currentUser.getIp().equals(ip)) {
                if (passwordStore == null) {
                    passwordStore = LinkDatabase.getInstance();
                }
                String pwd = rememberPassword ? this.password : null;
                passwordStore.saveServer(currentUser.getMacAddress(), pwd, rememberPassword);
                ConnectManager.getInstance().saveHost(ip, password);
                this.runOnUiThread(new UpdateStateTask(this));
            }
            runOnUiThread(new CancelPromptTask(this));
            // Closes the QR attempt, so a network reconnect will not rerun it.
            qrCodeInfo = null;
        }
        // Both camera hint keys are removed for every reply that passes the repeat check.
        CacheStore.remove("camera_mode_doc_hint");
        CacheStore.remove("key_camera_mode_photo_hint");
    }


    @Override
    public void onInvalidPassword() {
        connecting = false;
        connectStartTime = 0l;
        timeoutHandler.removeMessages(3);
        if (currentUser != null && isActive) {
            if (validateDialog != null) {
                validateDialog.cancel();
            }
            // The toast appears only when the user typed the password; a remembered or QR password
            // goes straight to ValidatePasswordTask.
            if (!passwordAccepted) {
                showToast(getString(R.string.link_main_server_validate_result_invalid_password));
            }
            runOnUiThread(new ValidatePasswordTask(this));
        }
    }


    @Override
    public void onConnectTimeout() {
        connecting = false;
        connectStartTime = 0l;
        // Posts the timeout task only when a device is being connected and the app already holds a
        // user.
        if (currentUser != null && RemoteControlBaseApplication.getApp().getUserInfo() != null) {
            runOnUiThread(new ValidateInvalidTask(this));
        }
    }


    @Override
    public void onDeviceLocked() {
        connecting = false;
        connectStartTime = 0l;
        if (currentUser != null) {
            runOnUiThread(new DeviceLockedTask(this));
        }
    }


    @Override
    public void onUnregistered() {
        connecting = false;
        connectStartTime = 0l;
        runOnUiThread(new ValidateUnregisterTask(this));
    }


    @Override
    public void onUnknownResult() {
        runOnUiThread(new ValidateUnknownTask(this));
    }


    private void checkUpdate() {
        UpdateChecker.getInstance(this).check(new ServerStateListener(this));
    }

    protected abstract void showNetworkCheck();

    /**
     * EventBus calls onEventMainThread methods on the main thread for events of the parameter type
     * posted to the default bus.
     */
    public void onEventMainThread(CameraEvent event) {
        if (event == CameraEvent.QrCodeClickEvent) {
            scanQrCode();
            EventTracker.onEvent(this, "RemoteControlActivity", "扫描二维码");
        }
    }

    public void onEventMainThread(NetworkCheckEvent event) {
        if (event == NetworkCheckEvent.SHOW_CHECK_NETWORK) {
            showNetworkCheck();
        }
    }


    /**
     * Reads the launch intent when given null. A qrscan host, or a fixed web host with path
     * /link/qrscan, either handles its qr parameter as QR text or opens the scanner when the
     * parameter is absent.
     */
    private void handleLaunchIntent(Intent intent) {
        Uri uri = (intent == null ? getIntent() : intent).getData();
        if (uri != null) {
            String host = uri.getHost();
            if ("qrscan".equals(host) || (
                    "oss1.vendor.example".equals(host) && "/link/qrscan".equals(uri.getPath()))) {
                if (uri.getQueryParameter("qr") != null) {
                    handleQrContent(uri.getQueryParameter("qr"));
                } else {
                    scanQrCode();
                }
                EventTracker.onEvent(this, "StartFromH5");
            }
        }
    }


    /**
     * Shown only while the activity is started, and it records that the dialog has appeared.
     */
    final void showUpdateDialog(ServerInfo info) {
        if (isActive) {
            updateDialogShown = true;
            String resource = info.version;
            // Trims anything from the first parenthesis, so "2.1.0(45)" is shown as "2.1.0".
            if (resource.contains("(")) {
                resource = resource.substring(0, resource.indexOf('('));
            }
            (new AlertDialog.Builder(this, R.style.AppTheme_Dialog_Alert)).setTitle(getResources().getString(R.string.link_main_version_update_dialog_title) +
                    resource).setPositiveButton(R.string.link_main_version_update_sure, new InstallUpdateListener(this, info)).setNegativeButton(R.string.link_main_version_update_cancel, null).setNeutralButton(R.string.link_main_version_update_cancel_notifiction, new ForgetDeviceListener(this, info)).create().show();
        }
    }


    /**
     * Starts its polling task on a new thread at most once until reset() is called.
     */
    class ThrottledRunner {
        final RemoteControlActivity2 activity = RemoteControlActivity2.this;
        private final Runnable task;
        boolean started;

        public ThrottledRunner() {
            task = new PollingTask(this);
        }

        /**
         * A second call before reset does nothing.
         */
        public void start2() {
            if (!started) {
                started = true;
                new Thread(task).start();
            }
        }

        public void reset() {
            started = false;
        }
    }


    @Override
    public void onConnected() {
        runOnUiThread(new ConnectSuccessTask(this));
    }


    /**
     * qrCodeInfo is dropped before the failure task is posted, so a network reconnect does not
     * rerun this attempt.
     */
    @Override
    public void onConnectFailed() {
        qrCodeInfo = null;
        runOnUiThread(new ConnectFailTask(this));
    }


    @Override
    public void onConnectCancelled() {
    }


    @Override
    public void onWifiEnabled() {
        // Closes the turn-on prompt once Wi-Fi comes on by any means.
        if (wifiTurnOnDialog != null && wifiTurnOnDialog.isShowing()) {
            wifiTurnOnDialog.cancel();
        }
    }


    @Override
    public void onSignalLevel(int position) {
    }


    /**
     * Shows nothing while stopped. It opens the Wi-Fi settings dialog when the QR's network
     * differs from the current SSID, and the unknown-failure dialog otherwise.
     */
    final void checkConnectFailure() {
        if (isActive) {
            if (qrCodeInfo != null && qrCodeInfo.networkSsid != null && !qrCodeInfo.networkSsid
                    .equals(wifiConnector.getCurrentSsid())) {
                showWifiSettingDialog();
            } else {
                showUnknownFailureDialog();
            }
        }
    }
}
