package com.evrebex.link;

import static com.evrebex.liblink.link.FakePc.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.activities.HomeActivity;
import com.evrebex.liblink.util.CacheStore;
import com.evrebex.link.activities.BlankStartUpActivity;
import com.evrebex.link.activities.RemoteControlActivity;
import com.evrebex.link.activities.RemoteControlHDStartupActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvivex.commons.utils.CrashHandler;
import com.renvivex.log.loglib.LogUtil;
import com.umeng.message.PushAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static AlertDialog waitForAgreementDialog() throws Exception {
        runUntil(() -> ShadowDialog.getLatestDialog() != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void launcherStartsTheStartupScreenUnderTheManifestApplication() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof LinkApp);
        BlankStartUpActivity blank = Robolectric.buildActivity(BlankStartUpActivity.class).setup().get();
        assertEquals(RemoteControlHDStartupActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(blank.isFinishing());
    }

    @Test
    public void firstLaunchAgreeThenStartButtonOpensConnectScreen() throws Exception {
        RemoteControlHDStartupActivity activity = Robolectric.buildActivity(RemoteControlHDStartupActivity.class).setup().get();
        AlertDialog dialog = waitForAgreementDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(CacheStore.getBoolean("access_policy", false));
        // The first-start page stays until its button is pressed.
        assertNull(nextStarted());
        activity.findViewById(R.id.link_start_up_button).performClick();
        assertEquals(RemoteControlActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(CacheStore.getBoolean("first_start", true));
    }

    @Test
    public void disagreeLeavesTheApp() throws Exception {
        RemoteControlHDStartupActivity activity = Robolectric.buildActivity(RemoteControlHDStartupActivity.class).setup().get();
        waitForAgreementDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertFalse(CacheStore.getBoolean("access_policy", false));
    }

    @Test
    public void laterLaunchGoesOnAfterTheStartupWait() throws Exception {
        CacheStore.putValue("access_policy", true);
        CacheStore.putValue("first_start", false);
        long start = SystemClock.uptimeMillis();
        Robolectric.buildActivity(RemoteControlHDStartupActivity.class).setup();
        final Intent[] started = new Intent[1];
        runUntil(() -> (started[0] = nextStarted()) != null);
        assertEquals(RemoteControlActivity.class.getName(), started[0].getComponent().getClassName());
        assertTrue(SystemClock.uptimeMillis() - start >= 1000);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void applicationOnCreateSetsUpCrashLogImagesPushAndScreens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RemoteControlBaseApplication base = RemoteControlBaseApplication.getApp();
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        assertTrue(ImageLoader.getInstance().isInited());
        assertEquals(HomeActivity.class, base.getActivityClass("HomeActivity"));
        // Push: the app's handler is installed and the registration id is kept and stored.
        assertEquals("CustomNotificationHandler", PushAgent.getInstance(app).getMessageHandler().getClass().getSimpleName());
        assertNotNull(base.mUPushID);
        assertEquals(base.mUPushID, CacheStore.getString("UPush_id", null));
        boolean sdReceiver = false;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            sdReceiver |= wrapper.getBroadcastReceiver().getClass().getSimpleName().equals("SdCardRemovedReceiver");
        }
        assertTrue(sdReceiver);
        // File logging works only after LogUtil.init.
        LogUtil.error("AppStartTest", "hello");
        final File[] dirs = {app.getExternalFilesDir("log"), new File(app.getCacheDir(), "log")};
        runUntil(() -> hasFiles(dirs[0]) || hasFiles(dirs[1]));
        assertTrue(hasFiles(dirs[0]) || hasFiles(dirs[1]));
    }

    private static boolean hasFiles(File dir) {
        String[] names = dir == null ? null : dir.list();
        return names != null && names.length > 0;
    }
}
