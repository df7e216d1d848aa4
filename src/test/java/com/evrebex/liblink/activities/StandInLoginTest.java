package com.evrebex.liblink.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.evrebex.liblink.R;
import com.evrebex.liblink.dialog.PasswordDialog;
import com.evrebex.link.StartTour;
import com.evrebex.link.activities.RemoteControlActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

/** Against the PC receiver stand-in started by stubs/pc-receiver/start.sh with password 1234 (as .ci/run does). */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StandInLoginTest {

    @Test
    public void findsTheStandInRefusesAWrongPasswordAndLogsInWithTheRightOne() throws Exception {
        StartTour.joinStandInNetwork();
        int logStart = StartTour.receiverLog().size();
        final RemoteControlActivity activity = Robolectric.buildActivity(RemoteControlActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.link_server_listView);
        assertTrue("no PC found", StartTour.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() > 0;
            }
        }, 20000));
        list.performItemClick(null, 0, 0);

        enterPassword("wrong");
        final String refusal = activity.getString(R.string.link_main_server_validate_result_invalid_password);
        assertTrue("no refusal", StartTour.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                android.widget.Toast toast = ShadowToast.getLatestToast();
                return toast != null && refusal.equals(((android.widget.TextView) toast.getView()
                        .findViewById(R.id.message)).getText().toString());
            }
        }, 10000));
        enterPassword("1234");
        Intent home = null;
        for (int i = 0; home == null && i < 100; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            home = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull("HomeActivity not started", home);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());

        List<String> log = StartTour.receiverLog();
        String seen = log.subList(Math.min(logStart, log.size()), log.size()).toString();
        assertTrue(seen, seen.contains("UDP") && seen.contains("act=1 cmd=0"));
        assertTrue(seen, seen.contains("\"password\":\"wrong\"") && seen.contains("\"password\":\"1234\""));
    }

    // Waits for the password dialog, types the password and presses Connect.
    private static void enterPassword(String password) throws Exception {
        assertTrue("no password dialog", StartTour.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog instanceof PasswordDialog && dialog.isShowing();
            }
        }, 15000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.link_dialog_edittext)).setText(password);
        dialog.findViewById(R.id.link_dialog_confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
