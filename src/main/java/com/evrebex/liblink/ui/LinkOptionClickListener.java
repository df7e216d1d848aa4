/*
 * Click handler for the second open-type option. It records a tracking event and stores open type
 * 1, which is also the default GeneralSettingsFragment assumes when nothing is cached.
 */
package com.evrebex.liblink.ui;

import android.view.View;

import com.evrebex.liblink.util.EventTracker;

class LinkOptionClickListener implements View.OnClickListener {

    final GeneralSettingsFragment fragment;

    LinkOptionClickListener(GeneralSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        EventTracker.onEvent(fragment.getActivity(), "PreferenceSettingsActivity", "SampleViewer");
        fragment.saveOpenType(1);
    }

}
