package com.evrebex.liblink.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrebex.liblink.R;
import com.evrebex.liblink.model.IntStringPair;
import com.evrebex.liblink.util.CacheStore;
import com.evrebex.liblink.util.ChannelUtil;
import com.evrebex.link.activities.PreferenceSettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GeneralSettingsFragmentTest {

    @After
    public void resetChannel() {
        ChannelUtil.channel = "common";
    }

    @Test
    public void itemsFollowTheChannelAndTheGeneralPageKeepsTheOpenType() {
        PreferenceSettingsActivity common = Robolectric.buildActivity(PreferenceSettingsActivity.class).setup().get();
        assertEquals(Arrays.asList(R.drawable.ic_check_network, R.drawable.link_setting_network,
                R.drawable.link_setting_update, R.drawable.link_setting_feedback, R.drawable.link_setting_about),
                ids(common.items));

        ChannelUtil.channel = "preset";
        PreferenceSettingsActivity preset = Robolectric.buildActivity(PreferenceSettingsActivity.class).setup().get();
        assertEquals(Arrays.asList(R.drawable.ic_check_network, R.drawable.link_setting_geneal,
                R.drawable.link_setting_network, R.drawable.link_setting_update, R.drawable.link_setting_about),
                ids(preset.items));

        CacheStore.remove("opentype");
        preset.onItemClick(null, null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(preset.mainFragment instanceof GeneralSettingsFragment);
        View page = preset.mainFragment.getView();
        ((View) withText(page, preset.getString(R.string.link_setting_base_image_en)).getParent()).performClick();
        assertEquals(0, CacheStore.getInt("opentype", 1));
        ((View) withText(page, preset.getString(R.string.link_setting_base_image_link)).getParent()).performClick();
        assertEquals(1, CacheStore.getInt("opentype", 0));
    }

    private static List<Integer> ids(List<IntStringPair> items) {
        List<Integer> ids = new ArrayList<Integer>();
        for (IntStringPair item : items) {
            ids.add(item.getId());
        }
        return ids;
    }

    /** The first text view in the tree that shows this text. */
    public static TextView withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
