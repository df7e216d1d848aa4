package com.evrebex.liblink.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.evrebex.liblink.R;
import com.evrebex.liblink.database.LinkDatabase;
import com.evrebex.liblink.dialog.PasswordDialog;
import com.evrebex.liblink.link.FakePc;
import com.evrebex.link.activities.RemoteControlActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class SavedPasswordTest {

    @Test
    public void tappedPcGetsItsSavedPasswordAndALoginWithoutRememberingForgetsIt() throws Exception {
        LinkDatabase.getInstance().saveServer("pc-1", "secret", true);
        FakePc pc = new FakePc();
        RemoteControlActivity activity = Robolectric.buildActivity(RemoteControlActivity.class).setup().get();
        // The PC answers the discovery broadcast (cmd 20) and the connect screen lists it.
        ListView list = (ListView) activity.findViewById(R.id.link_server_listView);
        FakePc.runUntil(() -> {
            FakePc.reply("{\"act\":1,\"cmd\":20,\"uid\":\"pc-1\",\"name\":\"Desk\",\"ver\":\"3.1.0\",\"need_password\":1}");
            return list.getCount() > 0;
        });

        // A tap on the listed PC logs in with the saved password (cmd 1).
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("secret", pc.next(1, 1).getString("password"));

        // The PC refuses it: the password dialog, with "remember" unticked, logs in with the new one.
        FakePc.reply("{\"act\":1,\"cmd\":22,\"result\":\"0\",\"uid\":\"pc-1\"}");
        FakePc.runUntil(() -> ShadowDialog.getLatestDialog() instanceof PasswordDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.link_dialog_edittext)).setText("new");
        // The remember box is the last of the input row.
        ViewGroup row = (ViewGroup) dialog.findViewById(R.id.link_edit_text_layout);
        View box = row.getChildAt(row.getChildCount() - 1);
        long now = SystemClock.uptimeMillis();
        // A press dragged off the box (laid out once the dialog has drawn) leaves it as it was.
        shadowOf(Looper.getMainLooper()).idle();
        box.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        box.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, -50, 1, 0));
        box.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        box.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        dialog.findViewById(R.id.link_dialog_confirm_button).performClick();
        assertEquals("new", pc.next(1, 1).getString("password"));
        FakePc.reply("{\"act\":1,\"cmd\":22,\"result\":1,\"uid\":\"pc-1\",\"session\":\"s1\",\"ver\":\"3.1.0\","
                + "\"width\":1920,\"height\":1080,\"auth\":1}");
        FakePc.runUntil(() -> LinkDatabase.getInstance().loadServers().get("pc-1").ipAddress == null);
        assertNull(LinkDatabase.getInstance().loadServers().get("pc-1").ipAddress);
    }
}
