package com.evrebex.liblink;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Process;

import com.evrebex.liblink.manager.CaptureManager;
import com.evrebex.liblink.manager.FileTransferManager;
import com.evrebex.liblink.model.MethodEntry;
import com.evrebex.liblink.model.RemoteDevice;
import com.evrebex.liblink.util.CacheStore;
import com.evrebex.liblink.util.ChannelUtil;
import com.evrebex.liblink.util.DeviceIdUtil;
import com.evrebex.liblink.util.LinkFileManager;
import com.evrebex.liblink.util.PathConfig;
import com.evrebex.liblink.view.ToastHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.renvivex.commons.utils.CrashHandler;
import com.renvivex.log.loglib.LogUtil;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Application delegate: the manifest's Application builds one and forwards its lifecycle here.
 * Not a Context itself; getApplication() is the real one.
 */
public abstract class RemoteControlBaseApplication {
    public static final String TAG = "RemoteControlApplication";
    /** Feature screens by name, filled by setupActivityClassMap(). */
    public static final Map<String, Class<?>> ACTIVITY_CLASS_MAP = new HashMap<String, Class<?>>();
    /** True while the media store is rescanned after an SD card change. */
    public static boolean mIsLoading;
    public static boolean sIsBase;
    /** Server version flags, set from the login reply. */
    public static boolean sIsLowServerVersion;
    public static boolean sIsLowServerVersionLowerThan30B;
    public static boolean sIsLowServerVersionLowerThan30C;
    public static boolean sIsLowServerVersionLowerThan30D;
    public static boolean sIsLowServerVersionLowerThan30E;
    private static RemoteControlBaseApplication sApp;

    private final Application application;
    private RemoteDevice userInfo;
    private String unSendContext;
    public String mUPushID;

    public RemoteControlBaseApplication(Application application, int tinkerFlags, boolean verifyMd5,
                                        long startElapsed, long startMillis, Intent resultIntent,
                                        Resources[] resources, ClassLoader[] classLoaders,
                                        AssetManager[] assetManagers) {
        this.application = application;
        sApp = this;
    }

    public static RemoteControlBaseApplication getApp() {
        return sApp;
    }

    public static Context getApplicationContext() {
        return sApp.application;
    }

    public static boolean isApkDebugable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public Application getApplication() {
        return application;
    }

    public void onCreate() {
        PushAgent pushAgent = PushAgent.getInstance(application);
        if (!isThisProcess()) {
            // The push service process only needs the registration.
            pushAgent.register(new EmptyPushRegisterCallback(this));
            return;
        }
        new CrashHandler.CrashHandlerBuilder(application).setFilePrefix("link")
                .setErrorListener(new CrashReporter(this)).build();
        LogUtil.init(application, isApkDebugable(application), true, 7);
        // The shared toast every later ToastHelper call reuses.
        ToastHelper.initToast(application);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(application));
        // The file library's media lists read through it.
        LinkFileManager.getInstance().init(application);
        // The image viewers send through it.
        CaptureManager.getInstance().init(application);
        FileTransferManager.getInstance().init(application, DeviceIdUtil.getDeviceId(application));
        pushAgent.setMessageHandler(new CustomNotificationHandler(this));
        pushAgent.setNotificationClickHandler(new NotificationClickHandler(this));
        pushAgent.register(new PushRegisterCallback(this));
        pushAgent.getTagManager().addTags(new TagAddCallback(this), ChannelUtil.channel);
        // Temporary files of the last run are deleted in the background.
        List<String> dirs = new ArrayList<String>();
        dirs.add(PathConfig.TEMP_DIR);
        new PathProcessThread(this, dirs).start();
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addDataScheme("file");
        application.registerReceiver(new SdCardRemovedReceiver(this), filter);
        setupActivityClassMap();
    }

    /** Lifecycle calls forwarded by the Application; nothing to do here. */
    /** True in the app's main process (not the push service process). */
    protected boolean isThisProcess() {
        ActivityManager am = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == Process.myPid()) {
                    return application.getPackageName().equals(info.processName);
                }
            }
        }
        return true;
    }

    public abstract Intent getConnectIntent(Context context);

    protected abstract void setupActivityClassMap();

    /** Platform code sent to the PC (1 for this app). */
    public abstract int getPlatForm();

    public Class<?> getActivityClass(String name) {
        return ACTIVITY_CLASS_MAP.get(name);
    }

    public RemoteDevice getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(RemoteDevice userInfo) {
        this.userInfo = userInfo;
    }

    /** This phone as the PC sees it: owner = uid, file = name, signature = app version, line = platform. */
    public MethodEntry getLocalDeviceInfo() {
        return new MethodEntry(DeviceIdUtil.getDeviceId(application), Build.MODEL,
                PackageInfoHelper.getVersionName(application), getPlatForm());
    }

    public String getUnSendContext() {
        return unSendContext;
    }

    public void setUnSendContext(String unSendContext) {
        this.unSendContext = unSendContext;
    }

    public void showToast(String message) {
        ToastHelper.showToast(application, message);
    }

    public void saveUPushID(String id) {
        CacheStore.putValue("UPush_id", id);
    }

    protected void onNotification(Context context, UMessage message, int id) {
    }

    protected void onNotificationClick(Context context, UMessage message) {
    }

    public void sendScanningFinishCast() {
        application.sendBroadcast(new Intent("com.evrebex.control.intent.action.ACTION_SCAN_FINISHED"));
    }
}
