/*
 * Static entry point for checking, downloading and installing app updates. update, silentUpdate
 * and forceUpdate first check connectivity; the first two also honour the Wi-Fi-only flag. They
 * then build an HTTPS query through checkUpdate or doCheckUpdate and hand it to UpdateRequest with
 * an UpdateCallback carrying NORMAL, SILENT or FORCE. The extra query pairs and the update
 * listener are static state shared by every call. The remaining methods store preferences in
 * UpdatePrefs, start DownLoadService or UpdateDialogActivity with the Update as an extra, or find
 * a downloaded package by MD5.
 */
package com.evrebex.myou.update;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.evrebex.util.DeviceUtils;
import com.evrebex.util.ExceptionUtils;
import com.evrebex.util.IntentUtils;
import com.evrebex.util.Logger;
import com.evrebex.util.Md5Utils;
import com.evrebex.util.NetworkUtils;
import com.evrebex.util.ToastUtils;
import com.evrebex.myou.AppConfig;
import com.evrebex.myou.update.model.Update;
import com.evrebex.myou.update.net.UpdateRequest;
import com.evrebex.myou.update.ui.UpdateDialogActivity;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * <p>
 * 盟友自动更新sdk
 * </p>
 */
public class MengYouUpdateAgent {
    /**
     * Extra query pairs appended to every update request. They persist across calls until removed,
     * with at most one entry per key when added through addUpdateParam.
     */
    private static final List<NameValuePair> updateParams =
            new LinkedList<NameValuePair>();
    /**
     * Only update and silentUpdate read this flag; forceUpdate ignores it.
     */
    private static boolean updateOnlyWifi = true;
    static MengYouUpdateListener listener;

    static {
        // Turns on Logger and NetLog as soon as the class loads; setLog(false) switches them off
        // later.
        setLog(true);
    }

    /**
     * Fills the three identifiers from AppConfig and the installed package, with the version code
     * converted to a string.
     */
    private static void checkUpdate(Context context, UpdateType updateType) {
        doCheckUpdate(context, updateType, AppConfig.getAppKey(context),
                context.getPackageName(), String.valueOf(IntentUtils.getVersionCode(context)));
    }

    /**
     * @param updateType     更新类型
     * @param appKey         上传盟友平台时给出的appKey
     * @param packageName    客户端的包名
     * @param currentVersion 客户端当前的版本号
     */
    private static void doCheckUpdate(Context context,
                                      UpdateType updateType,
                                      String appKey,
                                      String packageName,
                                      String currentVersion) {
        // An empty identifier ends the check with only this log line: no request is sent and no
        // listener is told.
        if (context == null || updateType == null ||
                TextUtils.isEmpty(appKey) || TextUtils.isEmpty(packageName) ||
                TextUtils.isEmpty(currentVersion)) {
            Logger.error("param in doCheckUpdate is empty");
            return;
        }
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        params.add(new BasicNameValuePair("appKey", appKey));
        params.add(new BasicNameValuePair("packageName", packageName));
        params.add(new BasicNameValuePair("versionCode", currentVersion));
        params.add(new BasicNameValuePair("platform", "android_app"));
        // The MAC is sent only as six two-digit hex pairs joined by colons. A dash-separated or
        // empty value is left out.
        String macAddress = DeviceUtils.getMacAddress(context);
        if (!TextUtils.isEmpty(macAddress)) {
            if (macAddress.matches("^([0-9a-fA-F]{2}[:]){5}([0-9a-fA-F]{2})$")) {
                params.add(new BasicNameValuePair("deviceMac", macAddress));
            }
        }
        String deviceId = DeviceUtils.getDeviceId(context);
        if (!TextUtils.isEmpty(deviceId)) {
            params.add(new BasicNameValuePair("deviceId", deviceId));
        }
        // Custom pairs go after the built-in ones. A custom key equal to a built-in name is sent
        // as a second pair, not as a replacement.
        params.addAll(updateParams);

        URL url;
        try {
            // Port -1 keeps the scheme's default port, and the parameter list is form-encoded in
            // UTF-8 as the query string. A URI or URL error ends the check without any callback.
            url = (URIUtils.createURI("https", AppConfig.getHost(), -1,
                    "/api/v1/update/",
                    URLEncodedUtils.format(params, "utf-8"),
                    null).toURL());
            Logger.info("url =" + url);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return;
        }
        UpdateCallback updateCallback = new UpdateCallback(updateType, context);
        UpdateRequest updateRequest = new UpdateRequest(updateCallback);
        updateRequest.request(url);
    }

    /**
     * 向更新请求中添加参数
     */
    public static void addUpdateParam(String key, String value) {
        // A null key or value is logged and ignored. Pairs with the same key are removed first, so
        // adding "channel"="a" and then "channel"="b" leaves only channel=b.
        if (key == null || value == null) {
            Logger.error("updateParams is null");
            return;
        } else {
            try {
                removeUpdateParam(key);
                updateParams.add(new BasicNameValuePair(key, value));
            } catch (Exception e) {
                Logger.error("调用addUpdateParam 接口出错");
                Logger.error(ExceptionUtils.getStackTraceString(e));
            }
        }
    }

    /**
     * 清除缓存
     */
    public static void clearCache(Context context) {
        if (context == null) {
            Logger.error("context in clearCache is null");
        } else {
            CacheCleaner.clearCache(context);
        }
    }

    /**
     * 强制从服务器检查新版本
     */
    public static void forceUpdate(Context context) {
        // With all three identifiers null, the overload takes the checkUpdate path and fills them
        // automatically.
        forceUpdate(context, null, null, null);
    }

    /**
     * @param appKey         上传盟友平台时给出的appKey
     * @param packageName    客户端的包名
     * @param currentVersion 客户端当前的版本号
     */
    public static void forceUpdate(Context context, String appKey,
                                   String packageName, String currentVersion) {
        if (context == null) {
            Logger.error("context is null");
            return;
        } else {
            try {
                // There is no Wi-Fi check here, unlike update and silentUpdate, so a forced check
                // also runs on mobile data.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    if (listener != null) {
                        listener.onUpdateError(UpdateStatus.NONE_NETWORK);
                    }
                    Log.d("MengYouUpdateAgent", "not available return");
                    return;
                }

                // Only the all-null case fills values automatically. If just some are null,
                // doCheckUpdate gets the nulls, rejects them as empty and sends nothing.
                if (appKey == null && packageName == null &&
                        currentVersion == null) {
                    checkUpdate(context, UpdateType.FORCE);
                } else {
                    doCheckUpdate(context, UpdateType.FORCE, appKey,
                            packageName, currentVersion);
                }
                Log.d("MengYouUpdateAgent", "finish forceUpdate");
            } catch (Exception e) {
                Logger.error("调用forceUpdate 接口出错");
                Logger.error(ExceptionUtils.getStackTraceString(e));
            }
        }
    }

    /**
     * 获取忽略的版本号
     */
    public static int getIgnoreVersion(Context context) {
        // -1 means no value: it is returned for a null context or when reading the preference
        // throws.
        int result = -1;
        if (context == null) {
            Logger.error("context is null");
        } else {
            try {
                result = UpdatePrefs.getIgnoreVersion(context);
            } catch (Exception e) {

            }
        }
        return result;
    }

    /***
     * 获取已下载的安装包
     */
    public static File getUpdateDownloaded(Context context, Update update) {
        // Returns the first file in the download folder whose MD5 equals update.fileMd5. It
        // returns null when none matches, when the folder can't be listed, or when an exception
        // occurs.
        File file = null;
        if (context == null || update == null) {
            Logger.error("context or update is null");
            return file;
        }
        Update currentUpdate = update;
        try {
            File downLoadFolder = new File(UpdatePrefs.getDownloadPath(context));
            if (downLoadFolder != null) {
                File[] files = downLoadFolder.listFiles();
                if (files != null && files.length > 0) {
                    for (File f : files) {
                        if (Md5Utils.checkMd5(currentUpdate.fileMd5, f)) {
                            return f;
                        }
                    }
                }
                Logger.error("找不到更新包 ");
                return file;
            }
        } catch (Exception e) {
            Logger.error("调用getUpdateDownloaded 接口出错");
            Logger.error(ExceptionUtils.getStackTraceString(e));
        }
        return file;
    }

    /**
     * 删除更新参数列表
     */
    public static void removeUpdateParam(String key) {
        if (key == null) {
            Logger.error("the key that you want to remove is null");
        } else {
            // Matches are collected first and removed afterwards, because removing while iterating
            // the list would throw ConcurrentModificationException. Every pair with that name is
            // removed.
            List<NameValuePair> removeParams = new LinkedList<NameValuePair>();
            for (NameValuePair updateParam : updateParams) {
                if (key.equals(updateParam.getName())) {
                    removeParams.add(updateParam);
                }
            }

            updateParams.removeAll(removeParams);
        }
    }

    /**
     * 设置缓存最大数
     */
    public static void setCacheSize(Context context, long size) {
        if (context == null) {
            Logger.error("context is null");
        } else {
            UpdatePrefs.setCacheSize(context, size);
        }
    }

    /**
     * 设置自动安装
     */
    public static void setDownloadAutoInstall(Context context, boolean autoInstall) {
        if (context == null) {
            Logger.error("setDownloadAutoInstall:context is null ");
        } else {
            try {
                UpdatePrefs.setAutoInstall(context, autoInstall);
            } catch (Exception e) {
                Logger.error("调用setDownloadAutoInstall 接口出错");
                Logger.error(ExceptionUtils.getStackTraceString(e));
            }
        }
    }

    /**
     * 设置下载监听器
     */
    public static void setDownloadListener(MengYouDownloadListener downloadListener) {
        if (downloadListener == null) {
            Logger.error("MengYouDownloadListener is null");
        } else {
            // The listener is stored in DownloadListenerHolder, and DownLoadService picks it up at
            // its next start command.
            DownloadListenerHolder.setListener(downloadListener);
        }
    }

    /**
     * 设置下载路径
     */
    public static void setDownloadPath(Context context, String path) {
        if (context == null || path == null) {
            Logger.error("context or the path set to download path is null");
        } else {
            UpdatePrefs.setDownloadPath(context, path);
        }
    }

    /**
     * 忽略升级
     */
    public static void setIgnoreVersion(Context context, int version) {
        // Zero and negative version codes are rejected and only logged.
        if (context == null || version <= 0) {
            Logger.error("context is null or versionCode <= 0");
        } else {
            try {
                UpdatePrefs.setIgnoreVersion(context, version);
            } catch (Exception e) {
                Logger.error("调用setIgnoreVersion 接口出错");
                Logger.error(ExceptionUtils.getStackTraceString(e));
            }
        }
    }

    /**
     * 开启log打印
     */
    public static void setLog(boolean state) {
        // One switch covers both the general logger and the network library's log.
        Logger.setEnabled(state);
        com.evrebex.net.NetLog.setEnabled(state);
    }

    /**
     * 开启Toast
     */
    public static void setToast(boolean state) {
        ToastUtils.setEnabled(state);
    }

    /**
     * 设置是否自动弹出更新框
     */
    public static void setUpdateAutoPopup(Context context, boolean autoPopup) {
        if (context == null) {
            Logger.error("context is null");
        } else {
            try {
                UpdatePrefs.setUpdateAutoPopup(context, autoPopup);
            } catch (Exception e) {
                Logger.error("调用setUpdateAutoPopup 接口出错");
                Logger.error(ExceptionUtils.getStackTraceString(e));
            }
        }
    }

    /**
     * 设置更新监听器 监听
     */
    public static void setUpdateListener(MengYouUpdateListener updateListener) {
        if (updateListener == null) {
            Logger.error("MengYouUpdateListener is null");
            return;
        }
        // Only one listener is kept: a new one replaces the old, and null leaves the current one
        // in place.
        listener = updateListener;
    }

    /**
     * 设置仅在wifi下更新
     */
    public static void setUpdateOnlyWifi(boolean updateOnlyWifi) {
        MengYouUpdateAgent.updateOnlyWifi = updateOnlyWifi;
    }

    /**
     * 显示更新对话框
     */
    public static void showUpdateDialog(Context context, Update update) {
        // Nothing opens unless update.hasUpdate is true.
        if (context == null || update == null || !update.hasUpdate) {
            Logger.error("there's not update or context or update is null");
            return;
        } else {
            try {
                Intent intent = new Intent(context, UpdateDialogActivity.class);
                intent.putExtra("update", update);
                // NEW_TASK allows starting from a non-Activity context such as the application.
                // CLEAR_TOP brings an existing dialog forward and drops the activities above it
                // instead of stacking another.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            } catch (Exception e) {
                Logger.error("调用showUpdateDialog 接口出错");
                Logger.error(ExceptionUtils.getStackTraceString(e));
            }
        }
    }

    /**
     * 从服务器检查新版本
     */
    public static void silentUpdate(Context context) {
        silentUpdate(context, null, null, null);
    }

    /**
     * @param appKey         上传盟友平台时给出的appKey
     * @param packageName    客户端的包名
     * @param currentVersion 客户端当前的版本号
     */
    public static void silentUpdate(Context context, String appKey, String packageName,
                                    String currentVersion) {
        if (context == null) {
            Logger.error("context is null");
            return;
        } else {
            try {
                // The checks run in order. No network reports NONE_NETWORK. A non-Wi-Fi connection
                // reports NONE_WIFI while updateOnlyWifi is true. Otherwise a SILENT request is
                // sent. The listener is told only when one is set.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    if (listener != null) {
                        listener.onUpdateError(UpdateStatus.NONE_NETWORK);
                    }
                } else if (!NetworkUtils.isWifiConnected(context) && updateOnlyWifi) {
                    if (listener != null) {
                        listener.onUpdateError(UpdateStatus.NONE_WIFI);
                    }
                } else if (appKey == null && packageName == null &&
                        currentVersion == null) {
                    checkUpdate(context, UpdateType.SILENT);
                } else {
                    doCheckUpdate(context, UpdateType.SILENT, appKey,
                            packageName, currentVersion);
                }
            } catch (Exception e) {
                Logger.error("调用forceUpdate 接口出错");
                Logger.error(ExceptionUtils.getStackTraceString(e));
            }
        }
    }

    /**
     * 开始下载更新包，apk
     */
    public static void startDownload(Context context, Update update) {
        if (context == null || update == null || !update.hasUpdate) {
            Logger.error("context or update is null or has not update");
            return;
        } else {
            try {
                // The intent carries only the Update, so DownLoadService reads type as its default
                // 0: it shows progress, may auto-install, then stops.
                Intent intent = new Intent(context, DownLoadService.class);
                intent.putExtra("update", update);
                context.startService(intent);
            } catch (Exception e) {
                Logger.error("调用startDownload 接口出错");
                Logger.error(ExceptionUtils.getStackTraceString(e));
            }
        }
    }

    /**
     * 开始安装
     */
    public static void startInstall(Context context, File file) {
        if (context == null || file == null) {
            Logger.error("context is null or file is null");
            return;
        } else {
            try {
                // Exceptions, such as no activity handling the install intent, are logged rather
                // than thrown.
                context.startActivity(IntentUtils.getInstallIntent(file));
            } catch (Exception e) {
                Logger.error("调用getUpdateDownloaded 接口出错");
                Logger.error(ExceptionUtils.getStackTraceString(e));
            }
        }
    }

    /**
     * 检查更新
     */
    public static void update(Context context) {
        update(context, null, null, null);
    }

    /**
     * @param appKey         上传盟友平台时给出的appKey
     * @param packageName    客户端的包名
     * @param currentVersion 客户端当前的版本号
     */
    public static void update(Context context, String appKey, String packageName,
                              String currentVersion) {
        if (context == null) {
            Logger.error("context is null");
            return;
        } else {
            try {
                // Same order of checks as silentUpdate, but the request goes out as
                // UpdateType.NORMAL.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    if (listener != null) {
                        listener.onUpdateError(UpdateStatus.NONE_NETWORK);
                    }
                } else if (!NetworkUtils.isWifiConnected(context) && updateOnlyWifi) {
                    Logger.error("Wifi is not connected");
                    if (listener != null) {
                        listener.onUpdateError(UpdateStatus.NONE_WIFI);
                    }
                    Log.d("MengYouUpdateAgent", "not wifi");
                } else {
                    if (appKey == null && packageName == null &&
                            currentVersion == null) {
                        checkUpdate(context, UpdateType.NORMAL);
                    } else {
                        doCheckUpdate(context, UpdateType.NORMAL, appKey,
                                packageName, currentVersion);
                    }
                    Log.d("MengYouUpdateAgent", "wifi");
                }
            } catch (Exception e) {
                Logger.error("调用update 接口出错");
                Logger.error(ExceptionUtils.getStackTraceString(e));
            }
        }
    }
}
