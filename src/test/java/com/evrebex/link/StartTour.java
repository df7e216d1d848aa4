package com.evrebex.link;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrebex.liblink.activities.BaseStartupActivity;
import com.evrebex.liblink.activities.RemoteControlActivity2;
import com.evrebex.liblink.dialog.PasswordDialog;
import com.evrebex.liblink.services.ScreenMirroringService;
import com.evrebex.liblink.view.HomeCategoryButton;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Inet4Address;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Start command: boots the app from the manifest's launcher intent, follows each screen it opens,
 * prints the screen's class and visible texts and saves a screenshot to target/tour/.
 * It agrees to the agreement dialog and presses the first-start page's button. With the PC receiver
 * stand-in running (stubs/pc-receiver/start.sh) it sets the phone's Wi-Fi to the stand-in's network,
 * logs in (a wrong password first, then -Dtour.password, default 1234), opens each Home category
 * and the settings, then the link of the stand-in's QR code, and prints what the stand-in logged.
 * The services the app starts are run, and the ad notification they post is tapped.
 * Run: mvn -B test -Dtest=StartTour -Dtour=true
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class StartTour {
    private static final int MAX_SCREENS = 8;
    private final File outDir = new File("target/tour");
    private int shot;

    @Test
    public void tour() throws Exception {
        Assume.assumeTrue(Boolean.getBoolean("tour"));
        outDir.mkdirs();
        String password = System.getProperty("tour.password", "1234");
        try {
            joinStandInNetwork();
        } catch (Exception e) {
            System.out.println("TOUR no stand-in network: " + e);
        }
        int logStart = receiverLog().size();
        Activity last = null;
        ActivityController<? extends Activity> lastController = null;
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(intent, 0);
        intent.setClassName(app, launchers.get(0).activityInfo.name);
        System.out.println("TOUR application " + app.getClass().getName());
        // A crash on an app thread is printed before the app's own crash handler takes it.
        final Thread.UncaughtExceptionHandler appHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            System.out.println("TOUR crash in thread " + thread.getName() + ": " + e);
            e.printStackTrace(System.out);
            if (appHandler != null) {
                appHandler.uncaughtException(thread, e);
            }
        });
        for (int screen = 0; screen < MAX_SCREENS && intent != null; screen++) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            Activity activity = controller.get();
            Intent next = waitForNext();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && (!dialog.isShowing() || unwrap(dialog.getContext()) != activity)) {
                dialog = null;
            }
            show(activity, dialog);
            if (next == null && dialog instanceof AlertDialog && activity instanceof BaseStartupActivity) {
                System.out.println("TOUR answer: agree");
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                next = waitForNext();
                if (next == null) {
                    show(activity, null);
                }
            }
            View start = activity.findViewById(R.id.link_start_up_button);
            if (next == null && start != null && start.isShown()) {
                System.out.println("TOUR press: start button");
                start.performClick();
                next = waitForNext();
            }
            intent = next;
            last = activity;
            lastController = controller;
        }
        showAdNotification(app);
        if (last instanceof RemoteControlActivity2) {
            try {
                grantPermissions();
                System.out.println("TOUR press: scan QR code");
                open(last, last.findViewById(com.evrebex.liblink.R.id.link_server_device_scanLayout));
                pressGear(last, com.evrebex.liblink.R.id.link_title_bar);
                Activity home = logIn((RemoteControlActivity2) last, "wrong-" + password, password);
                // Home now covers the connect screen.
                lastController.pause().stop();
                show(home, null);
                walkHome(home);
                openQrLink(app, password);
            } catch (Throwable e) {
                System.out.println("TOUR failed: " + e);
                e.printStackTrace(System.out);
            }
        }
        printReceiverLog(logStart);
    }

    /**
     * Sets the phone's Wi-Fi state (IP, netmask, SSID, active Wi-Fi network) to the address of the
     * network interface the PC receiver stand-in is reached on (vphone, see stubs/pc-receiver/start.sh),
     * so the app's own code computes the broadcast address from it.
     */
    public static void joinStandInNetwork() throws Exception {
        NetworkInterface iface = NetworkInterface.getByName(System.getProperty("tour.iface", "vphone"));
        if (iface == null) {
            throw new IllegalStateException("no vphone interface: start stubs/pc-receiver/start.sh first");
        }
        InterfaceAddress address = null;
        for (InterfaceAddress a : iface.getInterfaceAddresses()) {
            if (a.getAddress() instanceof Inet4Address) {
                address = a;
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = littleEndian(address.getAddress().getAddress());
        int prefix = address.getNetworkPrefixLength();
        dhcp.netmask = Integer.reverseBytes(prefix == 0 ? 0 : -1 << (32 - prefix));
        shadowOf(wifi).setDhcpInfo(dhcp);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(address.getAddress());
        shadowOf(info).setSSID("\"StandInWifi\"");
        shadowOf(wifi).setConnectionInfo(info);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        System.out.println("TOUR wifi " + address.getAddress().getHostAddress() + "/" + prefix);
    }

    private static int littleEndian(byte[] b) {
        return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
    }

    /** Idles the main looper (real time passes for the network threads) until the check holds. */
    public static boolean idleUntil(Callable<Boolean> check, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!check.call()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return true;
    }

    /**
     * Waits for the connect screen to list a PC, taps it, answers the password dialog with the wrong
     * password (prints the refusal) and then with the right one; returns the started HomeActivity.
     */
    public Activity logIn(final RemoteControlActivity2 activity, String wrong, String right) throws Exception {
        final ListView list = (ListView) activity.findViewById(com.evrebex.liblink.R.id.link_server_listView);
        if (!idleUntil(() -> list.getAdapter().getCount() > 0, 20000)) {
            throw new AssertionError("no PC listed");
        }
        show(activity, null);
        System.out.println("TOUR tap: PC 0");
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        ShadowToast.reset();
        passwordDialog(activity, wrong);
        // The PC's refusal comes back over the network: wait for its toast as for the dialog.
        if (!idleUntil(() -> ShadowToast.getLatestToast() != null, 15000)) {
            throw new AssertionError("no refusal");
        }
        String refusal = ((TextView) ShadowToast.getLatestToast().getView().findViewById(com.evrebex.liblink.R.id.message)).getText().toString();
        System.out.println("TOUR refusal: " + refusal);
        passwordDialog(activity, right);
        Intent next = shadowOf(activity).getNextStartedActivity();
        for (int i = 0; next == null && i < 100; i++) {
            next = waitForNext();
        }
        if (next == null) {
            throw new AssertionError("HomeActivity not started");
        }
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
    }

    private void passwordDialog(Activity activity, String password) throws Exception {
        if (!idleUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof PasswordDialog && d.isShowing();
        }, 15000)) {
            throw new AssertionError("no password dialog");
        }
        PasswordDialog dialog = (PasswordDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(com.evrebex.liblink.R.id.link_dialog_edittext)).setText(password);
        show(activity, dialog);
        System.out.println("TOUR enter password: " + password);
        dialog.findViewById(com.evrebex.liblink.R.id.link_dialog_confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the services the app started, as Android would, and taps the ad notification they post. */
    private void showAdNotification(Application app) throws Exception {
        for (Intent s = shadowOf(app).getNextStartedService(); s != null; s = shadowOf(app).getNextStartedService()) {
            System.out.println("TOUR service " + s.getComponent().getClassName());
            Robolectric.buildService(Class.forName(s.getComponent().getClassName()).asSubclass(Service.class), s)
                    .create().startCommand(0, 1);
        }
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        if (!idleUntil(() -> shadowOf(nm).getNotification(256) != null, 10000)) {
            System.out.println("TOUR no ad notification");
            return;
        }
        Notification ad = shadowOf(nm).getNotification(256);
        System.out.println("TOUR notification: " + shadowOf(ad).getContentTitle() + " / " + shadowOf(ad).getContentText());
        Intent tap = shadowOf(ad.contentIntent).getSavedIntent();
        Class<?> page = Class.forName(app.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
        Activity shown = Robolectric.buildActivity(page.asSubclass(Activity.class), tap).setup().get();
        show(shown, null);
        List<View> webs = new ArrayList<View>();
        find(shown.getWindow().getDecorView(), android.webkit.WebView.class, webs);
        System.out.println("TOUR   loads " + shadowOf((android.webkit.WebView) webs.get(0)).getLastLoadedUrl());
    }

    /** Opens the link a phone's camera reads from the stand-in's QR code, as the browser hands it on. */
    private void openQrLink(Application app, String password) throws Exception {
        String qr = new String(Files.readAllBytes(new File(System.getProperty("tour.pcqr", "/tmp/pc-receiver.qr")).toPath()), "UTF-8");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://oss1.vendor.example/link/qrscan?qr=" + Uri.encode(qr)))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        String target = app.getPackageManager().resolveActivity(link, 0).activityInfo.name;
        System.out.println("TOUR open link: " + link.getData() + " -> " + target);
        Activity activity = Robolectric.buildActivity(Class.forName(target).asSubclass(Activity.class), link).setup().get();
        show(activity, null);
        // A saved password logs in at once; else the password dialog asks for it.
        final Intent[] next = new Intent[1];
        idleUntil(() -> {
            next[0] = shadowOf(app).getNextStartedActivity();
            Dialog d = ShadowDialog.getLatestDialog();
            return next[0] != null || d instanceof PasswordDialog && d.isShowing();
        }, 15000);
        if (next[0] == null) {
            passwordDialog(activity, password);
            next[0] = waitForNext();
        }
        System.out.println("TOUR link starts: " + next[0]);
        if (next[0] != null) {
            show(Robolectric.buildActivity(Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class),
                    next[0]).setup().get(), null);
        }
    }

    private static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE);
        ShadowSettings.setCanDrawOverlays(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Opens each category button of Home in turn, then the settings gear. */
    private void walkHome(Activity home) throws Exception {
        List<View> buttons = new ArrayList<View>();
        find(home.getWindow().getDecorView(), HomeCategoryButton.class, buttons);
        for (View button : buttons) {
            List<String> label = new ArrayList<String>();
            collectTexts(button, label);
            System.out.println("TOUR press: category " + label);
            open(home, button);
        }
        pressGear(home, com.evrebex.liblink.R.id.link_home_title_view);
    }

    /** Opens the settings screen from the gear at the right of the title bar. */
    private void pressGear(Activity activity, int titleBarId) {
        List<View> images = new ArrayList<View>();
        find(activity.findViewById(titleBarId), ImageView.class, images);
        for (View image : images) {
            ViewGroup.LayoutParams lp = image.getLayoutParams();
            if (lp instanceof RelativeLayout.LayoutParams
                    && ((RelativeLayout.LayoutParams) lp).getRules()[RelativeLayout.ALIGN_PARENT_RIGHT] != 0) {
                System.out.println("TOUR press: settings gear");
                open(activity, image);
                break;
            }
        }
    }

    /** Opens each page of the settings list in turn. */
    private void walkSettings(Activity settings) throws Exception {
        List<View> lists = new ArrayList<View>();
        find(settings.getWindow().getDecorView(), ListView.class, lists);
        ListView list = (ListView) lists.get(0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            System.out.println("TOUR tap: settings item " + i);
            android.widget.Toast before = ShadowToast.getLatestToast();
            list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
            for (int j = 0; j < 20; j++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            show(settings, dialog != null && dialog.isShowing() ? dialog : null);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            android.widget.Toast toast = ShadowToast.getLatestToast();
            if (toast != null && toast != before) {
                System.out.println("TOUR   toast: " + ((TextView) toast.getView().findViewById(com.evrebex.liblink.R.id.message)).getText());
            }
            Intent started = shadowOf(settings).getNextStartedActivity();
            if (started != null) {
                System.out.println("TOUR   starts: " + started);
            }
            settings.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Clicks the view, shows the screen it starts (answering its for-result requests), goes back. */
    private void open(Activity home, View button) {
        try {
            Robolectric.buildService(ScreenMirroringService.class).create();
            button.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(home).getNextStartedActivity();
            if (next == null) {
                next = waitForNext();
            }
            if (next == null) {
                System.out.println("TOUR   (no screen started)");
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    show(home, dialog);
                    dialog.dismiss();
                }
                return;
            }
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, next);
            try {
                Activity screen = controller.setup().get();
                for (int i = 0; i < 15; i++) {
                    Thread.sleep(50);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
                    if (request != null && request.requestCode >= 0) {
                        System.out.println("TOUR answer: " + request.intent + " -> OK");
                        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
                    }
                }
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && (!dialog.isShowing() || unwrap(dialog.getContext()) != screen)) {
                    dialog = null;
                }
                show(screen, dialog);
                if (screen instanceof com.evrebex.liblink.activities.LinkSettingsActivity) {
                    walkSettings(screen);
                }
                screen.onBackPressed();
                shadowOf(Looper.getMainLooper()).idle();
                System.out.println("TOUR back" + (screen.isFinishing() ? "" : " (screen stays; destroyed)"));
            } finally {
                controller.pause().stop().destroy();
                shadowOf(home).getNextStartedActivity();
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (Throwable e) {
            System.out.println("TOUR   failed: " + e);
            e.printStackTrace(System.out);
        }
    }

    private static void find(View view, Class<?> type, List<View> found) {
        if (type.isInstance(view)) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    /** Lines of the PC receiver stand-in's log (stubs/pc-receiver/start.sh), empty when there is none. */
    public static List<String> receiverLog() throws Exception {
        File log = new File(System.getProperty("tour.pclog", "/tmp/pc-receiver.log"));
        return log.exists() ? Files.readAllLines(log.toPath()) : new ArrayList<String>();
    }

    /** Prints what the stand-in logged during this run: each kind of message once (first seen), with counts. */
    private static void printReceiverLog(int from) throws Exception {
        List<String> lines = receiverLog();
        lines = lines.subList(Math.min(from, lines.size()), lines.size());
        System.out.println("TOUR pc-receiver log of this run (" + lines.size() + " lines, each kind once):");
        Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
        for (String line : lines) {
            // "<time> <channel> <address> <act=.. cmd=..|hex=..|...> ..."
            String[] words = line.split(" ", 6);
            String kind = words.length < 4 ? line : words[1] + " " + words[3]
                    + (words.length > 4 && words[3].startsWith("act=") ? " " + words[4] : "");
            Integer count = counts.get(kind);
            if (count == null || kind.endsWith("act=1 cmd=1")) {
                System.out.println("TOUR   " + line);
            }
            counts.put(kind, count == null ? 1 : count + 1);
        }
        System.out.println("TOUR   counts: " + counts);
    }

    private static Context unwrap(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context;
    }

    /** Runs the main looper (threads post to it) until an activity is started, at most 3 s. */
    private Intent waitForNext() throws Exception {
        for (int i = 0; i < 30; i++) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return null;
    }

    /** Prints the screen (and dialog) texts and saves the screenshot. */
    private void show(Activity activity, Dialog dialog) throws Exception {
        View decor = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<String>();
        collectTexts(decor, texts);
        String name = activity.getClass().getSimpleName() + (dialog != null ? "-dialog" : "");
        if (dialog != null) {
            texts.clear();
            collectTexts(dialog.getWindow().getDecorView(), texts);
        }
        System.out.println("TOUR screen " + activity.getClass().getName() + (dialog != null ? " + dialog" : ""));
        for (String text : texts) {
            System.out.println("TOUR   " + text);
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        if (dialog != null) {
            View dialogView = dialog.getWindow().getDecorView();
            canvas.drawColor(0x99000000);
            canvas.save();
            canvas.translate((bitmap.getWidth() - dialogView.getWidth()) / 2f, (bitmap.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
            canvas.restore();
        }
        File file = new File(outDir, String.format("%02d-%s.png", ++shot, name));
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("TOUR   screenshot " + file.getPath());
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
