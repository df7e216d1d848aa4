package com.evrebex.liblink.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.model.RemoteDevice;
import com.evrebex.liblink.ui.GeneralSettingsFragmentTest;
import com.evrebex.liblink.view.HomeCategoryButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void categoriesOpenTheirScreensAndBackAsksBeforeLeaving() {
        RemoteControlBaseApplication.getApp().setUserInfo(new RemoteDevice());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View root = home.getWindow().getDecorView();

        // The category button whose title shows "Touch pad".
        View touchPad = GeneralSettingsFragmentTest.withText(root, "Touch pad");
        while (!(touchPad instanceof HomeCategoryButton)) {
            touchPad = (View) touchPad.getParent();
        }
        touchPad.performClick();
        assertEquals(TouchPadActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        home.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }
}
