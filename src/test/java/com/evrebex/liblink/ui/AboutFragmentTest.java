package com.evrebex.liblink.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evrebex.liblink.PackageInfoHelper;
import com.evrebex.liblink.R;
import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.util.DeviceIdUtil;
import com.evrebex.link.activities.PreferenceSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {

    @Test
    public void fiveQuickTapsCopyThePushTokenAndFiveLogoTapsShowTheDeviceAddress() {
        RemoteControlBaseApplication.getApp().mUPushID = "push-token-1";
        PreferenceSettingsActivity activity = Robolectric.buildActivity(PreferenceSettingsActivity.class).setup().get();
        activity.onItemClick(null, null, activity.items.size() - 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.mainFragment instanceof AboutFragment);
        View page = activity.mainFragment.getView();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

        // The phone has been up a while (the tap times start at 0).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Five taps spread over more than a second copy nothing.
        View copyright = page.findViewById(R.id.link_about_copyright_text_view);
        for (int i = 0; i < 5; i++) {
            copyright.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        assertFalse(clipboard.hasPrimaryClip());
        for (int i = 0; i < 5; i++) {
            copyright.performClick();
        }
        assertEquals("push-token-1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        View logo = page.findViewById(R.id.link_about_qr_image_view);
        for (int i = 0; i < 5; i++) {
            logo.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The app's shared toast shows its text in its own message view.
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message);
        assertEquals(DeviceIdUtil.getMacAddress(activity), toast.getText().toString());
    }

    @Test
    @Config(qualifiers = "land")
    public void aboutPageRebuiltAfterAConfigurationChangeShowsTheVersion() {
        ActivityController<PreferenceSettingsActivity> controller = Robolectric.buildActivity(PreferenceSettingsActivity.class).setup();
        controller.get().onItemClick(null, null, controller.get().items.size() - 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        TextView info = (TextView) controller.get().findViewById(R.id.link_about_info);
        assertTrue(info.getText().toString().contains(PackageInfoHelper.getVersionName(controller.get())));
    }
}
