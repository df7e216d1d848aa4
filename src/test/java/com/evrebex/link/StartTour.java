package com.evrebex.link;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrebex.liblink.activities.BaseStartupActivity;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Start command: boots the app from the manifest's launcher intent, follows each screen it opens,
 * prints the screen's class and visible texts and saves a screenshot to target/tour/.
 * It agrees to the agreement dialog and presses the first-start page's button.
 * Run: mvn -o -q -B test -Dtest=StartTour -Dtour=true
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class StartTour {
    private static final int MAX_SCREENS = 8;
    private final File outDir = new File("target/tour");
    private int shot;

    @Test
    public void tour() throws Exception {
        Assume.assumeTrue(Boolean.getBoolean("tour"));
        outDir.mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(intent, 0);
        intent.setClassName(app, launchers.get(0).activityInfo.name);
        System.out.println("TOUR application " + app.getClass().getName());
        for (int screen = 0; screen < MAX_SCREENS && intent != null; screen++) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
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
        }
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
