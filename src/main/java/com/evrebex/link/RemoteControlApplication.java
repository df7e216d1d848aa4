/*
 * Phone-side application object built on the shared base application. On creation it marks the
 * device as a phone and sets a sort property. It also sets up the Bugly Beta upgrade check and
 * starts GetNotificationService. It tells the base class which activity opens a connection and
 * which activity class each screen name maps to. It reacts to Umeng push messages: on arrival it
 * reads the message's timestamp and id and asks MessagesManager to update and pull messages, and
 * on tap it opens MessageDetailActivity.
 */
package com.evrebex.link;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Environment;
import android.util.Log;

import com.evrebex.liblink.DisplayHelper;
import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.activities.CourseWarePresentationActivity;
import com.evrebex.liblink.activities.HomeActivity;
import com.evrebex.liblink.activities.NewCoursePlayActivity;
import com.evrebex.liblink.activities.ScreenMirroringActivity;
import com.evrebex.liblink.activities.ScreenSyncActivity;
import com.evrebex.liblink.activities.TouchPadActivity;
import com.evrebex.liblink.config.DeviceType;
import com.evrebex.liblink.manager.MessagesManager;
import com.evrebex.liblink.util.PathConfig;
import com.evrebex.link.activities.CaptureActivity;
import com.evrebex.link.activities.FileTransferActivity;
import com.evrebex.link.activities.MessageDetailActivity;
import com.evrebex.link.activities.MessagesActivity;
import com.evrebex.link.activities.NewCameraActivity;
import com.evrebex.link.activities.PreferenceSettingsActivity;
import com.evrebex.link.activities.RemoteControlActivity;
import com.evrebex.link.activities.RemoteScreenActivity;
import com.renvivex.log.loglib.LogUtil;
import com.tencent.bugly.beta.Beta;
import com.umeng.message.entity.UMessage;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteControlApplication extends RemoteControlBaseApplication {

    /**
     * Passes every argument unchanged to the base constructor.
     */
    public RemoteControlApplication(Application application, int i, boolean b, long l, long l1, Intent intent, Resources[] resources, ClassLoader[] classLoaders, AssetManager[] assetManagers) {
        super(application, i, b, l, l1, intent, resources, classLoaders, assetManagers);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Setup runs only when isThisProcess() is true, so any other process started under this
        // application skips it.
        if (isThisProcess()) {
            DisplayHelper.deviceType = DeviceType.PHONE;
            // Asks java.util.Arrays to use the legacy merge sort instead of TimSort; it is set
            // early so later sorts in this process see it.
            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
            initBuglyUpgrade();
            getApplication().startService(new Intent(getApplication(), GetNotificationService.class));
        }
    }

    @Override
    public Intent getConnectIntent(Context context) {
        // The connect screen is always RemoteControlActivity, whatever context is passed in.
        return new Intent(context, RemoteControlActivity.class);
    }

    @Override
    protected void setupActivityClassMap() {
        ACTIVITY_CLASS_MAP.put("NewCoursePlayActivity", NewCoursePlayActivity.class);
        ACTIVITY_CLASS_MAP.put("ScreenSyncActivity", ScreenSyncActivity.class);
        ACTIVITY_CLASS_MAP.put("FileTransferActivity", FileTransferActivity.class);
        // The key "CameraActivity" resolves to NewCameraActivity, so the key and the class name
        // differ here.
        ACTIVITY_CLASS_MAP.put("CameraActivity", NewCameraActivity.class);
        ACTIVITY_CLASS_MAP.put("TouchPadActivity", TouchPadActivity.class);
        ACTIVITY_CLASS_MAP.put("RemoteScreenActivity", RemoteScreenActivity.class);
        ACTIVITY_CLASS_MAP.put("ScreenMirroringActivity", ScreenMirroringActivity.class);
        ACTIVITY_CLASS_MAP.put("PreferenceSettingsActivity",PreferenceSettingsActivity.class);
        ACTIVITY_CLASS_MAP.put("CaptureActivity",CaptureActivity.class);
        ACTIVITY_CLASS_MAP.put("HomeActivity",HomeActivity.class);
        ACTIVITY_CLASS_MAP.put("CourseWarePresentationActivity",CourseWarePresentationActivity.class);
        ACTIVITY_CLASS_MAP.put("MessagesActivity",MessagesActivity.class);

    }

    @Override
    public int getPlatForm() {
        return 1;
    }

    private void initBuglyUpgrade() {
        // From API 24 the download folder is a "Download" subfolder inside the public Downloads
        // directory; older versions use PathConfig.DOWNLOAD_DIR.
        if (android.os.Build.VERSION.SDK_INT >= 24) {
            Beta.storageDir = new File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                            .getAbsolutePath() + File.separator + "Download");
        } else {
            Beta.storageDir = new File(PathConfig.DOWNLOAD_DIR);
        }
        LogUtil.error(TAG, Beta.storageDir.getPath());
        // Automatic checking is turned off, and the listeners are assigned before init so they see
        // the single check that checkUpgrade() starts below.
        Beta.autoCheckUpgrade = false;
        Beta.upgradeListener = new ApplicationUpgradeListener(this);
        Beta.upgradeStateListener = new UpgradeStateLogger(this);
        Beta.init(getApplicationContext(), false);
        Beta.checkUpgrade();
    }

    @Override
    protected void onNotification(Context context, UMessage uMessage,int id) {
        super.onNotification(context, uMessage,id);
                // Extras arrive as strings, so Long.valueOf throws on a missing or non-numeric
                // "ts" or "msgId", and the catch below logs it and skips the update.
                if(uMessage != null && uMessage.extra !=  null){
                    try{
                        long ts = Long.valueOf(uMessage.extra.get("ts"));
                        long msgId = Long.valueOf(uMessage.extra.get("msgId"));
                        // A ts of -1 means nothing is updated or pulled. For example, ts "500"
                        // with msgId "42" marks message 42 with this notification id and then
                        // pulls messages from 500.
                        if(ts != -1){
                            MessagesManager.getInstance().updateMessageStatus(msgId,id);
                            MessagesManager.getInstance().pullMessages(ts);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        Log.e(TAG,e.getMessage());
                    }
                }

    }

    @Override
    protected void onNotificationClick(Context context, UMessage uMessage) {
        super.onNotificationClick(context, uMessage);

        if(uMessage != null && uMessage.custom != null){
            try{

                // A malformed custom payload throws JSONException and no screen opens. A missing
                // msgId becomes 0 and a missing linkUrl becomes an empty string.
                JSONObject json = new JSONObject(uMessage.custom);
                gotoMessageDetail(context,json.optLong("msgId"),json.optString("linkUrl"));
            }catch (JSONException e){
                e.printStackTrace();
                Log.e(TAG,e.getMessage());
            }
        }

    }

    private void gotoMessageDetail(Context context,long msgId,String linkurl){

        Intent intent = new Intent(context, MessageDetailActivity.class);
        // NEW_TASK lets a non-activity context start the screen, and SINGLE_TOP reuses an instance
        // already on top instead of stacking another.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("FROM_NOTIFICATION",true);
        intent.putExtra("NOTIFICATION_ENTRANCE","系统通知");
        intent.putExtra("WEB_LOAD_ID",msgId);
        intent.putExtra("WEB_LOAD_URL",linkurl);
        // This stores the string resource id as an int extra, not the resolved text.
        intent.putExtra("WEB_LOAD_TITLE",R.string.msg_details);
        context.startActivity(intent);
    }
}
